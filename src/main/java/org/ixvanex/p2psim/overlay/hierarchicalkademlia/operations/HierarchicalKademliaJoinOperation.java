package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayContact;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaConnectAcknowledgeMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaConnectMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaOverlayMsg;

/**
 * Instead of a peer joining the overlay by adding himself, this class
 * represents the joining process from the outside perspective. <br>
 * Basically, it sends out periodic connect requests to its bootstrap node(s)
 * until it gets a response or reaches a maximum number of attempts. If the
 * response is positive, the operation also sends out lookup requests for itself
 * in order to increase the amount of connections to its own cluster.
 */
public class HierarchicalKademliaJoinOperation extends
		Operation implements MessageReceiver {
	
	private MessageManager messageManager;
	private HierarchicalKademliaOverlayNode node;
	
	private TransportAddress bootstrapAddr;
	private int attempts;
	/**
	 * Communication ID of the latest connect message. Each retry in connect overwrites it, so
	 * receive only reacts to replies to the newest attempt.
	 */
	private int commID;
	private boolean superLevel;
	private long statsStartTime;
	private long statsEndTime;

	public HierarchicalKademliaJoinOperation(int operationID, MessageManager messageManager, HierarchicalKademliaOverlayNode node, TransportAddress bootstrapAddr, boolean superLevel) {
		super(operationID);
		
		this.messageManager = messageManager;
		this.node = node;
		this.bootstrapAddr = bootstrapAddr;
		this.superLevel = superLevel;
	}

	@Override
	protected void execute() {
		// Without a message manager or a node there is nothing to send, so return before any
		// status or timeout is set.
		if (null == messageManager) return;
		if (null == node) return;
		
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		
		// If I am the first peer, I don't need to join, I'm already in the overlay
		if (node.getPeerIndex() == 0) {
			node.setPeerStatus(HierarchicalKademliaOverlayNode.PeerStatus.PRESENT);
			operationFinished(true);
		} else {
			node.setPeerStatus(HierarchicalKademliaOverlayNode.PeerStatus.TO_JOIN);
			attempts = 0;
			// Overall limit for the whole join, separate from the per-message timeout of each
			// connect attempt. When it expires, the join fails.
			scheduleOperationTimeout(HierarchicalKademliaConfig.JOIN_OPERATION_TIMEOUT);
			connect();
		}
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
		
		OverlayEvent event;
		if (success) {
			DataCollector.CollectData(node, DataCollector.DataType.OPERATION_JOIN_SUCCESS, "Operation", this);
			
			// Get a bunch of new contacts from my own cluster
			HierarchicalKademliaOverlayID key = (HierarchicalKademliaOverlayID) node.getOverlayID();
			// Looks up the node's own ID to fill its routing table with peers from its own
			// cluster.
			HierarchicalKademliaNodeLookupOperation nodeLookupOp = new HierarchicalKademliaNodeLookupOperation(node.getNextOperationID(), key, node, OverlayMessageCategory.JOIN, messageManager, true);
			nodeLookupOp.scheduleImmediately();
			
			node.setPeerStatus(HierarchicalKademliaOverlayNode.PeerStatus.PRESENT);
			node.getNetworkMaintainer().triggerRefresh(); // TODO already in LookupOp?
			node.getNetworkMaintainer().triggerRepublish(); // TODO already in LookupOp?
			// TODO ping all known peers ?
			event = new OverlayEvent(OverlayEvent.Type.JOIN_SUCCEEDED, null, node, getOperationID());
		} else {
			// A join that fails by refusal, timeout or exhausted attempts leaves the peer ABSENT.
			node.setPeerStatus(HierarchicalKademliaOverlayNode.PeerStatus.ABSENT);
			DataCollector.CollectData(node, DataCollector.DataType.OPERATION_JOIN_FAIL, "Operation", this);
			event = new OverlayEvent(OverlayEvent.Type.JOIN_FAILED, null, node, getOperationID());
		}
		
		stats(success);
		
		node.notifyHandlers(event);
	}
	
	private void stats(boolean success) {
				
	}

	@Override
	protected String getErrorDescription() {
		return null;
	}

	@Override
	protected Object getResult() {
		return null;
	}

	@Override
	protected void operationTimeoutOccured() {
		operationFinished(false);
	}

	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commID) {
		// Replies to older attempts or other exchanges carry a different commID and are ignored.
		// Every matching reply, accepted or refused, raises the node's stress count.
		if (this.commID == commID) {
			// If I get a connect acknowledge, I join the overlay
			node.incStress();
			HierarchicalKademliaOverlayMsg overlayMsg = (HierarchicalKademliaOverlayMsg) msg;
			// Any other message type keeps the join waiting for a reply, a retry or the timeout.
			if (overlayMsg.getType() == HierarchicalKademliaOverlayMsg.Type.CONNECT_ACKNOWLEDGE) {
				HierarchicalKademliaConnectAcknowledgeMsg ackMsg = (HierarchicalKademliaConnectAcknowledgeMsg) msg;
				HierarchicalKademliaOverlayID overlayID = (HierarchicalKademliaOverlayID) ackMsg.getSender();
				OverlayContact bootstrapContact = new HierarchicalKademliaOverlayContact(overlayID, senderAddr);
				// The bootstrap peer goes into the super-level table when this node is on the
				// super level, and otherwise into the cluster table.
				if (node.getSuperLevel()) {
					node.getRoutingTable1().addContact(bootstrapContact);
				} else {
					node.getRoutingTable0().addContact(bootstrapContact);
				}
				operationFinished(true);
			}
			else if (overlayMsg.getType() == HierarchicalKademliaOverlayMsg.Type.CONNECT_REFUSE) {
				operationFinished(false);
			}
		}
	}

	@Override
	public void messageTimeoutOccured(int commId) {
		// attempts counts timed-out sends. With MAX_JOIN_ATTEMPTS of 3, connect is sent three
		// times (attempts 0, 1, 2) before the join fails.
		if (++attempts < HierarchicalKademliaConfig.MAX_JOIN_ATTEMPTS) {
			connect();
		} else {
			operationFinished(false);
		}
	}
	
	private void connect() {
		// Without a bootstrap address the join fails at once, on the first try and on any retry.
		if (null == bootstrapAddr) {
			operationFinished(false);
			return;
		}
		
		HierarchicalKademliaConnectMsg msg = new HierarchicalKademliaConnectMsg(node.getOverlayID(), node.getSuperLevel(),node.getPort());
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		// If no reply arrives within JOIN_MESSAGE_TIMEOUT, messageTimeoutOccured fires. The
		// returned commID replaces the previous one.
		commID = messageManager.sendMessage(msg, bootstrapAddr, udp, this, HierarchicalKademliaConfig.JOIN_MESSAGE_TIMEOUT);
	}
	
	@Override
	public String toString() {
		return String.valueOf(getOperationID());
	}
}
