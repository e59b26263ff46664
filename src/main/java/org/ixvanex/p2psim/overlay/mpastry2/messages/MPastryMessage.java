/*
 * Base of every overlay message in this protocol. It stores an initiator id array, a sender id
 * array, one destination id and a type tag, and passes only port and category to the simulator's
 * base message. Receivers check getType and then cast to the matching subclass, as the join and
 * leave operations do.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public abstract class MPastryMessage extends BaseOverlayMessage {

    /**
     * One constant for each message kind. The receive methods compare against these tags before
     * casting, so a wrong tag would produce a ClassCastException.
     */
    public static enum MessageType {

        JOIN_REQUEST,
        JOIN_REPLY,
        JOIN_FORWARD,
        ACKNOWLEDGE,
        REMOVE,
        REJECT,
        CONTAINER,
        FORWARD;
    }
    private MessageType type;
    private MPastryOverlayID[] initiatorIds;
    private MPastryOverlayID[] senderIds;
    private MPastryOverlayID destinationId;

    public MPastryMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds,
            MPastryOverlayID destinationId, short port, OverlayMessageCategory category, MessageType type) {
        super(null, null, null, port, category);
        this.initiatorIds = initiatorIds;
        this.senderIds = senderIds;
        this.destinationId = destinationId;
        this.type = type;
    }

    public MPastryOverlayID[] getInitiatorIds() {
        return this.initiatorIds;
    }

    public MPastryOverlayID[] getSenderIds() {
        return this.senderIds;
    }

    public MPastryOverlayID getDestinationId() {
        return destinationId;
    }

    public MessageType getType() {
        return this.type;
    }

    /**
     * Prints only the type name, so two messages of the same type log identically.
     */
    public String toString() {
        return this.type.toString();
    }
}
