/*
 * Base type for all MPastry messages, holding the message type and the overlay IDs of initiator,
 * sender and destination. Subclasses pass these through its constructor together with a port and
 * category. Receivers check getType and then cast to the matching subclass.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public abstract class MPastryMessage extends BaseOverlayMessage {

	/**
	 * Tags each concrete message so a receiver can cast safely after checking getType; CONTAINER
	 * wraps other messages.
	 */
	public static enum MessageType {
		JOIN_REQUEST, JOIN_REPLY, JOIN_FORWARD, ACKNOWLEDGE, REMOVE, REJECT, CONTAINER, FORWARD
	}

	private MessageType type;

	private MPastryOverlayID[] initiatorIds;

	private MPastryOverlayID[] senderIds;

	private MPastryOverlayID destinationId;

	public MPastryMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds, MPastryOverlayID destinationId,
			short port, OverlayMessageCategory category, MessageType type) {
		// The three leading base-class arguments are always null; MPastry addressing is kept in
		// the fields of this class instead.
		super(null, null, null, port, category);
		this.initiatorIds = initiatorIds;
		this.senderIds = senderIds;
		this.destinationId = destinationId;
		this.type = type;
	}

	public MPastryOverlayID[] getInitiatorIds() {
		return initiatorIds;
	}

	public MPastryOverlayID[] getSenderIds() {
		return senderIds;
	}

	public MPastryOverlayID getDestinationId() {
		return destinationId;
	}

	public MessageType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Prints only the type name, so two messages of the same type look alike in output.
		return type.toString();
	}
}
