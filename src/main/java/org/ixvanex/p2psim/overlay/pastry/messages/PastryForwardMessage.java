package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Represents a message which needs to be forwarded towards its target key.
 */
public class PastryForwardMessage extends PastryMessage
{
	/**
	 * The key is the routing target, kept apart from the base destinationId, which names the node
	 * this copy is sent to.
	 */
	private Object payload;
	private TransportAddress initiatorAddress;
	private PastryOverlayID key;

	/*
	 * Instantiates a new <i>PastryForwardMessage</i> object.
	 * 
	 * @param initiatorId the initiator of this message
	 * @param senderId the node sending this message
	 * @param destinationId the destination node
	 * @param key the target key
	 * @param payload the payload carried by this message
	 * @param initiatorAddress contact information for the node who initiated the message
	 */
	public PastryForwardMessage(final PastryOverlayID initiatorId, final PastryOverlayID senderId, final PastryOverlayID destinationId, final PastryOverlayID key, Object payload, final TransportAddress initiatorAddress)
	{
		// Forward messages always use the fixed Pastry port and USER category, whatever port the
		// initiator used.
		super(initiatorId, senderId, destinationId, PastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.FORWARD);
		this.payload = payload;
		// The initiator's address travels with the message, so a node that receives it can contact
		// the initiator directly.
		this.initiatorAddress = initiatorAddress;
		this.key = key;
	}
	
	/*
	 * Returns the payload.
	 * 
	 * @return an object containing the payload
	 */
	public Object getPayload()
	{
		return payload;
	}

	/*
	 * Returns the target key.
	 * 
	 * @return the target <i>PastryOverlayID</i>
	 */
	public PastryOverlayID getTargetId()
	{
		// This returns the target key, not the destination ID held by the base class.
		return key;
	}
	
	/*
	 * Returns the contact information of the initiator.
	 * 
	 * @return the <i>TransportAddress</i> of the initiator
	 */
	public TransportAddress getInitiatorAddress()
	{
		return initiatorAddress;
	}

}
