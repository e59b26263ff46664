/*
 * Starts a join: the joining node sends its target overlay ID, its local IDs and its own transport
 * address in the JOIN category. Its local IDs serve as both initiator and sender IDs. No
 * destination ID is set because the request is sent straight to a bootstrap address.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryJoinRequestMessage extends MPastryMessage {

	private TransportAddress initiatorAddr;

	private MPastryOverlayID targetId;

	public MPastryJoinRequestMessage(MPastryOverlayID targetId, MPastryOverlayID[] senderIds,
			TransportAddress initiatorAddr, short port) {
		super(senderIds, senderIds, null, port, OverlayMessageCategory.JOIN, MPastryMessage.MessageType.JOIN_REQUEST);
		this.initiatorAddr = initiatorAddr;
		this.targetId = targetId;
	}

	public TransportAddress getInitiatorAddress() {
		return initiatorAddr;
	}

	public MPastryOverlayID getTargetId() {
		return targetId;
	}
}
