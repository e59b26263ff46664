/*
 * Passes a join onward as a JOIN_FORWARD message. It carries the joining node's target ID and
 * transport address alongside the base initiator, sender and destination IDs. Unlike the forward
 * message, its port is chosen by the caller.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryJoinForwardMessage extends MPastryMessage {

	private TransportAddress initiatorAddr;

	private MPastryOverlayID targetId;

	public MPastryJoinForwardMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds,
			MPastryOverlayID destinationId, MPastryOverlayID targetId, TransportAddress initiatorAddr, short port) {
		super(initiatorIds, senderIds, destinationId, port, OverlayMessageCategory.USER,
				MPastryMessage.MessageType.JOIN_FORWARD);
		this.targetId = targetId;
		this.initiatorAddr = initiatorAddr;
	}

	public MPastryOverlayID getTargetId() {
		return targetId;
	}

	public TransportAddress getInitiatorAddress() {
		return initiatorAddr;
	}
}
