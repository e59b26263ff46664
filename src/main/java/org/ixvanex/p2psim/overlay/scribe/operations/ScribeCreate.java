/*
 * Wraps the creation of a Scribe group as a simulator operation. execute passes the group index
 * and this operation to the node, then reports success in the same step, so the remaining hooks
 * have nothing to do.
 */
package org.ixvanex.p2psim.overlay.scribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.scribe.ScribeNode;

public class ScribeCreate extends Operation {

	private byte groupIndex;
	private ScribeNode node;

	public ScribeCreate(int opId, ScribeNode node, byte groupIndex) {
		super(opId);
		this.groupIndex = groupIndex;
		this.node = node;
	}

	/**
	 * The node becomes the group's root; nothing waits for the routed CREATE message.
	 */
	@Override
	protected void execute() {
		this.node.scribeCreate(this.groupIndex, this);
		// Nothing schedules a timeout here, so operationTimeoutOccured can stay empty.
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
