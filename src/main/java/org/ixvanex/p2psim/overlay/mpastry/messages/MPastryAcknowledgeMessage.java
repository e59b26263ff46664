/*
 * Carries a node's answer to another MPastry message: one sender ID plus a positive or negative
 * flag. The inherited initiator, sender and destination IDs are all left null, so receivers read
 * only getSenderId and getPositive.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryAcknowledgeMessage extends MPastryMessage {

	private MPastryOverlayID senderId;

	/**
	 * False makes the leaving node drop this sender's contact, as MPastryLeaveOperation does on
	 * receipt.
	 */
	private boolean positive;

	public MPastryAcknowledgeMessage(MPastryOverlayID senderId, boolean positive, short port) {
		super(null, null, null, port, OverlayMessageCategory.USER, MPastryMessage.MessageType.ACKNOWLEDGE);
		this.senderId = senderId;
		this.positive = positive;
	}

	public MPastryOverlayID getSenderId() {
		return senderId;
	}

	public boolean getPositive() {
		return positive;
	}
}
