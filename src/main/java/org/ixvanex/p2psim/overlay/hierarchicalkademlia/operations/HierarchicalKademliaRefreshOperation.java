/*
 * Refreshes the routing tables by starting a node lookup for each key in the cluster table's
 * refresh list and, on super-level nodes, in the super table's refresh list. Each lookup's ID is
 * tracked in a map, and processEvent removes IDs as their events arrive. The operation succeeds
 * when the map empties, fails on its own timeout, and in both cases emits
 * OTHER_OPERATION_FINISHED.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;

/**
 * This class refreshes all currently stored contacts in the routing table.
 * Using this method, it is basically just doing a bunch of node lookups for all
 * keys in the refresh lists of the routing tables.
 */
public class HierarchicalKademliaRefreshOperation extends
		HierarchicalKademliaOperation {
	
	private HierarchicalKademliaOverlayNode node;
	private OverlayMessageCategory category;
	private MessageManager messageManager;
	/**
	 * Lookups still running, keyed by operation ID; processEvent ignores events whose ID is not
	 * here.
	 */
	private Map<Integer, Operation> outstandingOperations;

	public HierarchicalKademliaRefreshOperation(int operationID, HierarchicalKademliaOverlayNode node, OverlayMessageCategory category, MessageManager messageManager) {
		super(operationID);
		
		this.node = node;
		this.category = category;
		this.messageManager = messageManager;
		this.outstandingOperations = new HashMap<Integer, Operation>();
	}

	@Override
	public void processEvent(OverlayEvent overlayEvent) {
		int operationID = overlayEvent.getOperationID();
		// Events from unrelated operations pass through untouched; a repeated event for an already
		// removed ID is also ignored.
		if (outstandingOperations.containsKey(operationID)) {
			outstandingOperations.remove(operationID);
			if (0 == outstandingOperations.size()) { // All NodeLookups finished
				operationFinished(true);
			}
		}
	}

	@Override
	protected void execute() {
		// If both refresh lists are empty, nothing is added here, so the operation can only end
		// through its timeout, which reports failure.
		List<HierarchicalKademliaOverlayID> keys = node.getRoutingTable0().getRefreshList();
		for (HierarchicalKademliaOverlayID key : keys) {
			HierarchicalKademliaNodeLookupOperation lookupOp = new HierarchicalKademliaNodeLookupOperation(node.getNextOperationID(), key, node, category, messageManager, true);
			lookupOp.scheduleImmediately();
			outstandingOperations.put(lookupOp.getOperationID(), lookupOp);
		}
		// Routing table 1 is only refreshed on super-level nodes, matching how the join operation
		// adds contacts to it.
		if (node.getSuperLevel()) {
			keys = node.getRoutingTable1().getRefreshList();
			for (HierarchicalKademliaOverlayID key : keys) {
				HierarchicalKademliaNodeLookupOperation lookupOp = new HierarchicalKademliaNodeLookupOperation(node.getNextOperationID(), key, node, category, messageManager, true);
				lookupOp.scheduleImmediately();
				outstandingOperations.put(lookupOp.getOperationID(), lookupOp);
			}
		}
		// The timeout is one unit longer than the lookup timeout, so lookups ending at their own
		// timeout can still report before this one gives up.
		scheduleOperationTimeout(HierarchicalKademliaConfig.LOOKUP_OPERATION_TIMEOUT + 1);
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		// The same event is sent on success and failure; the republish operation waits for this ID
		// before republishing.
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
}
