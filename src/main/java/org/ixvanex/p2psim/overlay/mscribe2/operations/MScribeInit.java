/*
 * Wraps node initialisation as a simulator operation. Running it passes the resource array to the
 * node's mScribeInit and then reports success at once, with no result, error text or timeout
 * behaviour of its own.
 */
package org.ixvanex.p2psim.overlay.mscribe2.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe2.MScribeNode;

/**
 * MScribe Node initialization operation
 *
 */
public class MScribeInit extends Operation {

	
	private int[] resources;
	private MScribeNode node;
	
	public MScribeInit(int opId, MScribeNode node, int[] resources){
		super(opId);
		this.resources = resources;
		this.node = node;
	}
	
	@Override
	protected void execute() {
		node.mScribeInit(resources);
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
