/*
 * Sends a message back as rejected. It carries the rejected message itself and the rejecting
 * node's sender ids, with no initiator or destination id.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryRejectMessage extends MPastryMessage {

    private MPastryMessage rejectedMessage;

    public MPastryRejectMessage(MPastryOverlayID[] senderIds, MPastryMessage rejectedMessage) {
        super(null, senderIds, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.REJECT);
        this.rejectedMessage = rejectedMessage;
    }

    public MPastryMessage getRejectedMessage() {
        return this.rejectedMessage;
    }
}
