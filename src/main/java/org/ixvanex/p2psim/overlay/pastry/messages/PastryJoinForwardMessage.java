package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Represents the forwarding of a new peer to its target node.
 */
public class PastryJoinForwardMessage extends PastryMessage
{
	private TransportAddress initiatorAddr;
	/**
	 * The ID the new peer is joining toward; it differs from destinationId, which is only the next
	 * node on the path.
	 */
	private PastryOverlayID targetId;

	/*
	 * Instantiates a new <i>PastryJoinForwardMessage</i> object.
	 * 
	 * @param initiatorId the initiator of this <i>JOIN</i> operation
	 * @param senderId the node sending this message
	 * @param destinationId the destination node
	 * @param targetId the target ID of the new peer
	 * @param initiatorAddr the contact information of the new peer
	 * @param port the communication port
	 */
	public PastryJoinForwardMessage(final PastryOverlayID initiatorId, final PastryOverlayID senderId, final PastryOverlayID destinationId, final PastryOverlayID targetId, final TransportAddress initiatorAddr, short port)
	{
		// Unlike forward messages, the port is supplied by the caller.
		super(initiatorId, senderId, destinationId, port, OverlayMessageCategory.USER, MessageType.JOIN_FORWARD);
		this.targetId = targetId;
		// The new peer's address travels with the message because the node that finally answers
		// may never have contacted it.
		this.initiatorAddr = initiatorAddr;
	}

	/*
	 * Returns the target ID.
	 * 
	 * @return the ID of the target peer
	 */
	public PastryOverlayID getTargetId()
	{
		return targetId;
	}
	
	/*
	 * Returns the contact information of the new peer.
	 * 
	 * @return the <i>TransportAddress</i> of the new peer
	 */
	public TransportAddress getInitiatorAddress()
	{
		// The address of the new peer, not of the node that sent this copy.
		return initiatorAddr;
	}

}
