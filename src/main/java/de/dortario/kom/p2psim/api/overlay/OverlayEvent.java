/*
 * Carries the end of one node operation to event handlers: its type, the node and the operation's
 * id, by which a handler can tell which operation ended.
 */
package de.dortario.kom.p2psim.api.overlay;

/**
 * Raised by a node when one of its operations ends.
 */
public class OverlayEvent {

	public enum Type {
		JOIN_SUCCEEDED, JOIN_FAILED, OTHER_OPERATION_FINISHED
	}

	private final Type type;
	private final Object data;
	private final OverlayNode node;
	private final int operationID;

	public OverlayEvent(Type type, Object data, OverlayNode node, int operationID) {
		this.type = type;
		this.data = data;
		this.node = node;
		this.operationID = operationID;
	}

	public Type getType() {
		return type;
	}

	public int getOperationID() {
		return operationID;
	}
}
