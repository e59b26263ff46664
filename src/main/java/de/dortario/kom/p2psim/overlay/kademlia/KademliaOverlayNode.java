package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;
import de.dortario.kom.p2psim.overlay.kademlia.operations.KademliaJoinOperation;
import de.dortario.kom.p2psim.overlay.kademlia.operations.KademliaStoreOperation;
import de.dortario.kom.p2psim.overlay.kademlia.operations.KademliaValueLookupOperation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Kademlia peer: its routing table, the values it stores, and the handler that answers other
 * peers on its port. Every peer is registered by id, so that a join can name its entry peer.
 */
public class KademliaOverlayNode implements OverlayNode {

	private static final Map<OverlayID, KademliaOverlayContact> peers = new HashMap<OverlayID, KademliaOverlayContact>();

	private final KademliaOverlayID id;
	private final short port;
	private final MessageManager messageManager;
	private final KademliaOverlayContact localContact;
	private final KademliaRoutingTable routingTable;
	private final Map<KademliaOverlayKey, KademliaTimestampedValue> localIndex = new HashMap<KademliaOverlayKey, KademliaTimestampedValue>();
	private final List<OverlayEventHandler> handlers = new LinkedList<OverlayEventHandler>();
	private boolean present = false;
	private int operationCounter = 0;

	public KademliaOverlayNode(OverlayID id, short port, MessageManager messageManager) {
		this.id = (KademliaOverlayID) id;
		this.port = port;
		this.messageManager = messageManager;
		TransportAddress localAddr = new DefaultTransportAddress(messageManager.getLocalNetID(), port);
		this.localContact = new KademliaOverlayContact(this.id, localAddr);
		this.routingTable = new KademliaRoutingTable(localContact, new KademliaNeighborListener(this));
		messageManager.registerMessageHandler(new KademliaMessageHandler(messageManager, this), port);
		peers.put(id, localContact);
	}

	/**
	 * The operation for an actions-file line: "join" (the first peer), "join id" through the peer
	 * with that id, "store key value" and "lookup_value key". Ids and keys are decimal. A join
	 * through an unknown id fails. Other verbs give null.
	 */
	public Operation createOperation(String opName, String[] params) {
		if (opName.equals("join")) {
			KademliaOverlayContact entry = params.length > 0 ? peers.get(new KademliaOverlayID(params[0])) : null;
			return new KademliaJoinOperation(getNextOperationID(), this, params.length > 0,
					entry != null ? entry.getTransportAddress() : null);
		} else if (opName.equals("store")) {
			KademliaTimestampedValue value = new KademliaTimestampedValue(params[1], Scheduler.getScheduler().getCurrentTime());
			return new KademliaStoreOperation(getNextOperationID(), new KademliaOverlayKey(params[0]), value, this,
					OverlayMessageCategory.USER, messageManager);
		} else if (opName.equals("lookup_value")) {
			return new KademliaValueLookupOperation(getNextOperationID(), new KademliaOverlayKey(params[0]), this,
					OverlayMessageCategory.USER, messageManager);
		}
		return null;
	}

	/** Joins as the first peer of the overlay. */
	public int join() {
		Operation op = createOperation("join", new String[0]);
		op.scheduleImmediately();
		return op.getOperationID();
	}

	/** Stops answering; the stored values and contacts are kept. */
	public int leave() {
		present = false;
		return 0;
	}

	public void fail() {
		present = false;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void registerEventHandler(OverlayEventHandler handler) {
		handlers.add(handler);
	}

	public void unregisterEventHandler(OverlayEventHandler handler) {
		handlers.remove(handler);
	}

	public void notifyHandlers(OverlayEvent event) {
		for (OverlayEventHandler handler : handlers) {
			handler.eventOccurred(event);
		}
	}

	public OverlayID getOverlayID() {
		return id;
	}

	public short getPort() {
		return port;
	}

	public KademliaOverlayContact getLocalContact() {
		return localContact;
	}

	public KademliaRoutingTable getRoutingTable() {
		return routingTable;
	}

	public Map<KademliaOverlayKey, KademliaTimestampedValue> getLocalIndex() {
		return localIndex;
	}

	public MessageManager getMessageManager() {
		return messageManager;
	}

	public int getNextOperationID() {
		return ++operationCounter;
	}

	@Override
	public String toString() {
		return "node " + id;
	}
}
