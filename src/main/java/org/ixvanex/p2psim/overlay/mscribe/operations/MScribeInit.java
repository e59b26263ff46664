/*
 * Operation that, when run, passes its per-group resource array to the node's init routine and
 * finishes successfully at once; the other hooks are empty, so it reports no result or error text
 * and does nothing on timeout.
 */
package org.ixvanex.p2psim.overlay.mscribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe.MScribeNode;

public class MScribeInit extends Operation {

	private int[] resources;
	private MScribeNode node;
	
	public MScribeInit(int opId, MScribeNode node, int[] resources) {
		super(opId);
		this.resources = resources;
		this.node = node;
	}

	@Override
	protected void execute() {
		this.node.mScribeInit(this.resources);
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
