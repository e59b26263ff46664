package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/*
 * Notifies an overlay neighbor of a peer proposed for removal.
 */
public class PastryRemoveMessage extends PastryMessage
{
	/**
	 * In the leave operation, removeId equals the sender's ID, so the leaving node announces its
	 * own removal.
	 */
	private PastryOverlayID removeId;
	private PastryOverlayContact[] contacts;

	/*
	 * Instantiates a new <i>PastryRemoveMessage</i> object.
	 * 
	 * @param senderId the node sending this message
	 * @param removeId the ID of the node to be removed
	 * @param contacts an <i>array</i> of peer contacts
	 */
	public PastryRemoveMessage(final PastryOverlayID senderId, final PastryOverlayID removeId, final PastryOverlayContact[] contacts)
	{
		super(null, senderId, null, PastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.REMOVE);
		this.removeId = removeId;
		// The array is stored as given. The leave operation passes one array to every message it
		// sends.
		this.contacts = contacts;
	}

	/*
	 * Returns the peer to be removed.
	 * 
	 * @return a <i>PastryOverlayID</i> object
	 */
	public PastryOverlayID getRemoveId()
	{
		return removeId;
	}
	
	/*
	 * Returns the overlay peers that are know by the sender.
	 * 
	 * @return an <i>array</i> of <i>PastryOverlayContact</i> object
	 */
	public PastryOverlayContact[] getContacts()
	{
		// Returns the stored array itself, which may be shared with other remove messages.
		return contacts;
	}

}
