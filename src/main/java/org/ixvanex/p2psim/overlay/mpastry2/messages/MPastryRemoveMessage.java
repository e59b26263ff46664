/*
 * Announces that a node is leaving. It lists the ids to drop and, index by index, a contact to use
 * for each one. The leave operation builds both from the node's other ids and its lookup of each
 * id.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryRemoveMessage extends MPastryMessage {

    private MPastryOverlayID[] removeIds;
    private MPastryOverlayContact[] contacts;

    public MPastryRemoveMessage(MPastryOverlayID[] senderIds,
            MPastryOverlayID[] removeIds, MPastryOverlayContact[] contacts) {
        super(null, senderIds, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.REMOVE);
        this.removeIds = removeIds;
        this.contacts = contacts;
    }

    public MPastryOverlayID[] getRemoveIds() {
        return this.removeIds;
    }

    public MPastryOverlayContact[] getContacts() {
        return this.contacts;
    }
}
