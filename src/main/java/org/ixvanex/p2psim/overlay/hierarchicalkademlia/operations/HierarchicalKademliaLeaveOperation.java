/*
 * Takes a node out of the overlay by setting its status to ABSENT and finishing successfully at
 * once, without sending messages or scheduling a timeout. Its notifyEventHandler is empty, so no
 * overlay event is raised for the leave.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;

public class HierarchicalKademliaLeaveOperation extends Operation {

	private HierarchicalKademliaOverlayNode node;
	
	public HierarchicalKademliaLeaveOperation(int operationId, HierarchicalKademliaOverlayNode node) {
		super(operationId);
		this.node = node;
	}

	@Override
	protected void execute() {
		// Status changes before operationFinished so the node is already ABSENT when completion is
		// processed.
		node.setPeerStatus(HierarchicalKademliaOverlayNode.PeerStatus.ABSENT);
		operationFinished(true);
	}

	@Override
	protected void notifyEventHandler(boolean success) {
			
	}

	@Override
	protected String getErrorDescription() {
		return "";
	}

	@Override
	protected Object getResult() {
		return null;
	}

	@Override
	protected void operationTimeoutOccured() {}
}
