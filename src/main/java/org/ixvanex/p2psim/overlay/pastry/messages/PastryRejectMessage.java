package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Used to reject a message sent by another node.
 */
public class PastryRejectMessage extends PastryMessage
{
	/**
	 * The whole rejected message is carried, so the receiver can see exactly what was refused.
	 */
	private PastryMessage rejectedMessage;

	/*
	 * Instantiates a new <i>PastryRejectMessage</i> object.
	 * 
	 * @param senderId the node sending this message
	 * @param rejectedMessage the message to be rejected
	 */
	public PastryRejectMessage(final PastryOverlayID senderId, final PastryMessage rejectedMessage)
	{
		// Only the sender is set; the initiator and destination are null.
		super(null, senderId, null, PastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.REJECT);
		this.rejectedMessage = rejectedMessage;
	}

	/*
	 * Returns the rejected message.
	 * 
	 * @return a <i>PastryMessage</i> object
	 */
	public PastryMessage getRejectedMessage()
	{
		return rejectedMessage;
	}

}
