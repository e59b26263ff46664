package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.List;

/**
 * Answers a lookup with a list of contacts. The caller chooses the category and the destination,
 * and the sender is set to the initiator.
 */
public class NodeLookupReplyMsg extends KademliaOverlayMsg {

	private final List<OverlayContact> contacts;

	public NodeLookupReplyMsg(OverlayID initiator, OverlayID destination,
			OverlayMessageCategory overlayMessageCategory, List<OverlayContact> contacts, short port) {
		super(initiator, initiator, destination, overlayMessageCategory, port);
		// The list is stored as passed, so later changes the caller makes to it show through
		// getContacts.
		this.contacts = contacts;
	}

	public List<OverlayContact> getContacts() {
		return contacts;
	}

	@Override
	public String toString() {
		return "NodeLookupReplyMsg{" + "init=" + getInitiator() + ", snd=" + getSender() + ", rcv=" + getDestination()
				+ ", contacts=" + contacts + '}';
	}

	public Type getType() {
		return Type.NODE_LOOKUP_REPLY;
	}
}
