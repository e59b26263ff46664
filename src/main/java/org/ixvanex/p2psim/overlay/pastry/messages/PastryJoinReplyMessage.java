package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.List;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Represents a reply to a join request, carrying contact information.
 */
public class PastryJoinReplyMessage extends PastryMessage
{	
	private List<PastryOverlayContact> contacts;
	/**
	 * In the join operation, true marks the peer CONNECTED and records join statistics, while
	 * false leaves it JOINING.
	 */
	private boolean finalMessage;

	/*
	 *	Instantiates a new <i>PastryJoinReplyMessage</i> object.
	 * 
	 * @param senderId the node sending this message
	 * @param destinationId the destination node
	 * @param contacts contact information blocks
	 * @param finalMessage a flag indicating whether this is the last reply in this series
	 * @param port the communication port
	 */
	public PastryJoinReplyMessage(final PastryOverlayID senderId, final PastryOverlayID destinationId, final List<PastryOverlayContact> contacts, boolean finalMessage, short port)
	{
		// Replies have no initiator, and they are the only messages here sent in the RESULT
		// category.
		super(null, senderId, destinationId, port, OverlayMessageCategory.RESULT, MessageType.JOIN_REPLY);
		// The list is stored as given. The join operation iterates it, so it must not be null,
		// though it may be empty.
		this.contacts = contacts;
		this.finalMessage = finalMessage;
	}

	/*
	 * Returns the contact information sent in this <i>JOIN</i> reply.
	 * 
	 * @return a <i>list</i> of <i>PastryOverlayContact</i> blocks
	 */
	public List<PastryOverlayContact> getContacts()
	{
		return contacts;
	}
	
	/*
	 * Returns the final message flag.
	 * 
	 * @return <i>true</i> if this reply is the last in this series, <i>false</i> otherwise
	 */
	public boolean getFinal()
	{
		return finalMessage;
	}

}
