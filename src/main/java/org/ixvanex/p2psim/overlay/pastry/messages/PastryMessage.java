package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/**
 * Base of all Pastry messages. The overlay IDs live here because the base overlay message is given
 * null for its own three IDs.
 */
public abstract class PastryMessage extends BaseOverlayMessage
{
	/**
	 * Defines the different message types used in the simulation.
	 */
	public enum MessageType { JOIN_REQUEST, JOIN_REPLY, JOIN_FORWARD, ACKNOWLEDGE, REMOVE, REJECT, CONTAINER, FORWARD };
	private MessageType type;
	private PastryOverlayID initiatorId;
	private PastryOverlayID senderId;
	private PastryOverlayID destinationId;

	/**
	 * Instantiates a new <i>PastryMessage</i> object.
	 * 
	 * @param initiatorId the initiator of this operation
	 * @param senderId the node sending this message
	 * @param destinationId the destination node
	 * @param port the communication port
	 * @param category the message category
	 * @param type the message type
	 */
	public PastryMessage(final PastryOverlayID initiatorId, final PastryOverlayID senderId, final PastryOverlayID destinationId, short port, OverlayMessageCategory category, MessageType type)
	{
		// Only the port and category reach the base class.
		super(null, null, null, port, category);
		this.initiatorId = initiatorId;
		this.senderId = senderId;
		this.destinationId = destinationId;
		this.type = type;
	}
	
	/**
	 * Returns the initiator ID.
	 * 
	 * @return a <i>PastryOverlayID</i> object
	 */
	public PastryOverlayID getInitiatorId()
	{
		return initiatorId;
	}

	/**
	 * Returns the sender ID.
	 * 
	 * @return a <i>PastryOverlayID</i> object
	 */
	public PastryOverlayID getSenderId()
	{
		return senderId;
	}

	/**
	 * Returns the destination ID.
	 * 
	 * @return a <i>PastryOverlayID</i> object
	 */
	public PastryOverlayID getDestinationId()
	{
		return destinationId;
	}

        /**
	 * Returns the message type.
	 * 
	 * @return <i>MessageType</i>
	 */
	public MessageType getType()
	{
		return type;
	}

	/**
	 * Returns the message type.
	 * 
	 * @return <i>String</i>
	 */
	@Override
	public String toString()
	{
		// Prints only the type name, so two messages of the same kind look alike in logs.
		return type.toString();
	}

}
