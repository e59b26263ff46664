/*
 * Operation that, when run, asks its node to create the group at the given index and then finishes
 * successfully at once, without waiting for any reply; the other hooks are empty and report no
 * result or error text.
 */
package org.ixvanex.p2psim.overlay.mscribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe.MScribeNode;

public class MScribeCreate extends Operation {

	private byte groupIndex;
	private MScribeNode node;
	
	public MScribeCreate(int opId, MScribeNode node, byte groupIndex) {
		super(opId);
		this.groupIndex = groupIndex;
		this.node = node;
	}

	@Override
	protected void execute() {
		this.node.mScribeCreate(this.groupIndex, this);
		this.operationFinished(true);
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		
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
		
	}
}
