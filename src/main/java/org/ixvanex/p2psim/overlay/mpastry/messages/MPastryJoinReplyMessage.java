/*
 * Answers a join with a list of overlay contacts for the joining node, sent in the RESULT category
 * with no initiator IDs. The final flag tells the receiver whether the join is complete:
 * MPastryJoinOperation marks the node CONNECTED only on a final reply and keeps it JOINING
 * otherwise.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.List;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryJoinReplyMessage extends MPastryMessage {

	private List<MPastryOverlayContact> contacts;

	private boolean finalMessage;

	public MPastryJoinReplyMessage(MPastryOverlayID[] senderIds, MPastryOverlayID destinationId,
			List<MPastryOverlayContact> contacts, boolean finalMessage, short port) {
		super(null, senderIds, destinationId, port, OverlayMessageCategory.RESULT,
				MPastryMessage.MessageType.JOIN_REPLY);
		this.contacts = contacts;
		this.finalMessage = finalMessage;
	}

	public List<MPastryOverlayContact> getContacts() {
		return contacts;
	}

	public boolean getFinal() {
		return finalMessage;
	}
}
