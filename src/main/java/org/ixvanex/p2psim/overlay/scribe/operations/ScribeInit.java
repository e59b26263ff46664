/*
 * Wraps the start-up of a Scribe node as a simulator operation. execute passes the resource array
 * to the node and reports success straight away.
 */
package org.ixvanex.p2psim.overlay.scribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.scribe.ScribeNode;

public class ScribeInit extends Operation {

	private int[] resources;
	private ScribeNode node;

	/**
	 * The array reference is stored, not copied, so changes the caller makes before execute are
	 * seen by the node.
	 */
	public ScribeInit(int opId, ScribeNode node, int[] resources) {
		super(opId);
		this.resources = resources;
		this.node = node;
	}

	/**
	 * The per-group capacities are handed to the node, which then joins Pastry.
	 */
	@Override
	protected void execute() {
		this.node.scribeInit(this.resources);
		// Success does not depend on anything scribeInit reports, and no timeout is scheduled.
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
