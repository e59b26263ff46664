package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Represents a request to join the overlay network through this peer.
 */
public class PastryJoinRequestMessage extends PastryMessage
{
	private TransportAddress initiatorAddr;
	private PastryOverlayID targetId;

	/**
	 * Instantiates a new <i>PastryJoinRequestMessage</i> object.
	 * 
	 * @param targetId the target ID
	 * @param senderId the ID of the message sender
	 * @param initiatorAddr the contact data object of the new peer
	 * @param port the communication port
	 */
	public PastryJoinRequestMessage(final PastryOverlayID targetId, final PastryOverlayID senderId, final TransportAddress initiatorAddr, short port)
	{
		// The sender is also recorded as the initiator. The destination is null because the
		// request goes to a bootstrap address, not to an overlay ID.
		super(senderId, senderId, null, port, OverlayMessageCategory.JOIN, MessageType.JOIN_REQUEST);
		this.initiatorAddr = initiatorAddr;
		// The join operation passes the node's own ID here, so the join is routed toward its own
		// position.
		this.targetId = targetId;
	}
	
	/*
	 * Returns the contact data object of the new peer.
	 * 
	 * @return a <i>TransportAddress</i> object
	 */
	public TransportAddress getInitiatorAddress()
	{
		return initiatorAddr;
	}

	/**
	 * Returns the target ID.
	 *
	 * @return a <i>PastryOverlayID</i> object
	 */
	public PastryOverlayID getTargetId()
	{
		return targetId;
	}

}
