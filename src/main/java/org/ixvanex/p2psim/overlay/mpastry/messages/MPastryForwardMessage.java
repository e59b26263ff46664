/*
 * Routes an arbitrary payload through the overlay toward a target key as a FORWARD message on the
 * fixed Pastry port. Besides the initiator, sender and destination IDs kept by the base class, it
 * records the originator's transport address, the key and an extra array of IDs.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryForwardMessage extends MPastryMessage {

	/**
	 * Payload message that is routed through the overlay.
	 */
	private Object payload;

	/** Address of the node that originated the forwarded message */
	private TransportAddress initiatorAddress;

	/**
	 * Target key of the forwarded message.
	 */
	private MPastryOverlayID key;

	/**
	 * Extra overlay IDs given by the sender; this class only stores and returns them.
	 */
	private MPastryOverlayID[] otherIds;

	public MPastryForwardMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds,
			MPastryOverlayID[] otherIds, MPastryOverlayID destinationId, MPastryOverlayID key, Object payload,
			TransportAddress initiatorAddress) {
		super(initiatorIds, senderIds, destinationId, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER,
				MPastryMessage.MessageType.FORWARD);
		this.payload = payload;
		this.initiatorAddress = initiatorAddress;
		this.key = key;
		this.otherIds = otherIds;
	}

	public Object getPayload() {
		return payload;
	}

	/**
	 * Returns the key passed to the constructor, which is kept apart from the base destination ID
	 * and may differ from it.
	 */
	public MPastryOverlayID getTargetId() {
		return key;
	}

	public TransportAddress getInitiatorAddress() {
		return initiatorAddress;
	}

	public MPastryOverlayID[] getOtherIds() {
		return otherIds;
	}
}
