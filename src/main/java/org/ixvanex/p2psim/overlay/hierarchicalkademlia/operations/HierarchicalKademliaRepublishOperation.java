package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import java.util.List;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaHashEntry;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaValueMsg;

/**
 * This operation refreshes the routing table and then sends the republish
 * entries of the hash table to the closest contacts known locally for their
 * keys.
 */
public class HierarchicalKademliaRepublishOperation extends
		HierarchicalKademliaOperation {

	private HierarchicalKademliaOverlayNode node;
	private OverlayMessageCategory category;
	private MessageManager messageManager;
	/**
	 * Created in the constructor so its operation ID is known before any event arrives.
	 * processEvent uses that ID to tell the refresh's finish event apart from its lookups' events.
	 */
	private HierarchicalKademliaRefreshOperation refreshOp;

	public HierarchicalKademliaRepublishOperation(int operationID, HierarchicalKademliaOverlayNode node, OverlayMessageCategory category, MessageManager manager) {
		super(operationID);
		
		this.node = node;
		this.category = category;
		this.messageManager = manager;
		this.refreshOp = new HierarchicalKademliaRefreshOperation(this.node.getNextOperationID(), this.node, this.category, this.messageManager);
	}

	@Override
	public void processEvent(OverlayEvent overlayEvent) {
		int operationID = overlayEvent.getOperationID();
		// The refresh reports OTHER_OPERATION_FINISHED whether it succeeded or timed out, so
		// republishing follows in both cases, and then this operation is done.
		if (operationID == refreshOp.getOperationID()) {
			republish();
			operationFinished(true);
		} else {
			// All other events belong to the refresh's lookups and are passed on for its
			// bookkeeping.
			refreshOp.processEvent(overlayEvent);
		}
	}

	@Override
	protected void execute() {
		refreshOp.scheduleImmediately();
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
		node.notifyHandlers(event);
	}

	@Override
	protected String getErrorDescription() {
	  return new String("");
	}

	@Override
	protected Object getResult() {
		return null;
	}

	@Override
	protected void operationTimeoutOccured() {
		operationFinished(false);
	}
	
	/**
	 * Republishes all republish entries of the hash table by sending value
	 * messages with their data again.
	 */
	private void republish() {
		List<HierarchicalKademliaHashEntry> entries = node.getHashTable().getRepublishEntries();
		// Closest contacts come only from the cluster routing table, at most BUCKET_SIZE per
		// entry. An empty republish list sends nothing.
		for (HierarchicalKademliaHashEntry entry : entries) {
			// Look for the closest contacts to the ID of the hash entry
			List<OverlayContact> closestContacts = node.getRoutingTable0().localLookup(entry.getKey(), HierarchicalKademliaConfig.BUCKET_SIZE);
			sendValueMessages(closestContacts, entry);
		}
	}
	
	private void sendValueMessages(List<OverlayContact> closestContacts, HierarchicalKademliaHashEntry entry) {
		for (OverlayContact contact : closestContacts) {
			if (contact.getOverlayID().equals(node.getOverlayID())) { // If I'm one of the closest nodes, just add the entry to my own table
				node.getHashTable().addValue(entry.getKey(), entry.getValue());
			} else {
				// For all other nodes, send a message containing the data to be inserted 
				HierarchicalKademliaValueMsg valueMsg = new HierarchicalKademliaValueMsg(node.getOverlayID(), contact.getOverlayID(), node.getSuperLevel(), category, entry.getKey(), entry.getValue(), node.getPort());
				ServiceCategory udp = new ServiceCategoryImpl(false, false);
				// Sent without a receiver or timeout, so no reply or loss is tracked.
				messageManager.sendMessage(valueMsg, contact.getTransportAddress(), udp);
			}
		}
	}
}
