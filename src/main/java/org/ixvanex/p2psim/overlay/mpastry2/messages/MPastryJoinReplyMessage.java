/*
 * Answers a join with contacts for the joiner to add, plus a flag marking the last reply. The join
 * operation marks its group connected on a final reply and leaves it joining otherwise.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.List;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryJoinReplyMessage extends MPastryMessage {

    private List<MPastryOverlayContact> contacts;
    private boolean finalMessage;

    public MPastryJoinReplyMessage(
            MPastryOverlayID[] senderIds, MPastryOverlayID destinationId, List<MPastryOverlayContact> contacts,
            boolean finalMessage, short port) {
        // No initiator ids are set, and the category is RESULT, unlike the USER category used by
        // most messages here.
        super(null, senderIds, destinationId, port, OverlayMessageCategory.RESULT, MessageType.JOIN_REPLY);
        this.contacts = contacts;
        this.finalMessage = finalMessage;
    }

    public List<MPastryOverlayContact> getContacts() {
        return this.contacts;
    }

    public boolean getFinal() {
        return this.finalMessage;
    }
}
