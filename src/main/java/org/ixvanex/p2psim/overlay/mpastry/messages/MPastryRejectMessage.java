/*
 * Wraps a message that a node refused in a REJECT message on the fixed Pastry port. The receiver
 * reads the original through getRejectedMessage, and only the sender IDs of the base fields are
 * set.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryRejectMessage extends MPastryMessage {

	private MPastryMessage rejectedMessage;

	public MPastryRejectMessage(MPastryOverlayID[] senderIds, MPastryMessage rejectedMessage) {
		super(null, senderIds, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER,
				MPastryMessage.MessageType.REJECT);
		this.rejectedMessage = rejectedMessage;
	}

	public MPastryMessage getRejectedMessage() {
		return rejectedMessage;
	}
}
