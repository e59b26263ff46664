/*
 * Wraps group creation as a simulator operation. Running it passes the group index and the
 * operation itself to the node's mScribeCreate and then reports success at once, so it does not
 * wait for any reply and has no result or timeout behaviour of its own.
 */
package org.ixvanex.p2psim.overlay.mscribe2.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe2.MScribeNode;

/**
 * MScribe Node create operation
 *
 */
public class MScribeCreate extends Operation {

	
	private byte groupIndex;
	private MScribeNode node;
	
	public MScribeCreate(int opId, MScribeNode node, byte groupIndex){
		super(opId);
		this.groupIndex = groupIndex;
		this.node = node;
	}
	
	@Override
	protected void execute() {
		node.mScribeCreate(groupIndex, this);
		operationFinished(true);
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
