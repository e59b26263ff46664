/*
 * Bundles several overlay messages into one message on the Pastry port. Callers append with
 * addMessage, and getMessages returns the live list rather than a copy, so edits to it change the
 * container.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.ArrayList;
import java.util.List;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;

public class MPastryContainerMessage extends MPastryMessage {

    private List<MPastryMessage> messages;

    public MPastryContainerMessage() {
        super(null, null, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.CONTAINER);
        this.messages = new ArrayList<MPastryMessage>();
    }

    public void addMessage(MPastryMessage msg) {
        this.messages.add(msg);
    }

    public List<MPastryMessage> getMessages() {
        return this.messages;
    }
}
