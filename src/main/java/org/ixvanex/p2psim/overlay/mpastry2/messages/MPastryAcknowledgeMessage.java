/*
 * Carries an acknowledgement from one node to another: the acknowledging node's id and a flag
 * saying whether the answer is positive, with all base routing ids left null.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryAcknowledgeMessage extends MPastryMessage {

    private MPastryOverlayID senderId;
    /**
     * When this is false in a reply to a leave, the receiving node drops its contact for the
     * sender id.
     */
    private boolean positive;

    public MPastryAcknowledgeMessage(
            MPastryOverlayID senderId, boolean positive, short port) {
        super(null, null, null, port, OverlayMessageCategory.USER, MessageType.ACKNOWLEDGE);
        this.senderId = senderId;
        this.positive = positive;
    }

    public MPastryOverlayID getSenderId() {
        return this.senderId;
    }

    public boolean getPositive() {
        return this.positive;
    }
}
