package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Represents an acknowledge message.
 */
public class PastryAcknowledgeMessage extends PastryMessage
{
	/**
	 * The sender is kept here because the base class is given null for all three IDs; the override
	 * below returns this field instead.
	 */
	private PastryOverlayID senderId;

	/*
	 * Instantiates a new <i>PastryAcknowledgeMessage</i> object.
	 * 
	 * @param senderId the sender of this message
	 * @param port the communication port
	 */
	public PastryAcknowledgeMessage(final PastryOverlayID senderId, short port)
	{
		// There is no initiator or destination; the caller supplies the port.
		super(null, null, null, port, OverlayMessageCategory.USER, MessageType.ACKNOWLEDGE);
		this.senderId = senderId;
	}

	@Override
	public PastryOverlayID getSenderId()
	{
		return senderId;
	}

}
