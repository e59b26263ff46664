/*
 * Holds a forwarded join request. The base message carries the initiator, sender and destination
 * ids, and this class adds the id being joined and the joining node's transport address.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryJoinForwardMessage extends MPastryMessage {

    private TransportAddress initiatorAddr;
    private MPastryOverlayID targetId;

    public MPastryJoinForwardMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds,
            MPastryOverlayID destinationId, MPastryOverlayID targetId, TransportAddress initiatorAddr, short port) {
        // Unlike the plain forward message, this one takes its port from the caller instead of
        // fixing it to the Pastry port.
        super(initiatorIds, senderIds, destinationId, port, OverlayMessageCategory.USER, MessageType.JOIN_FORWARD);
        this.targetId = targetId;
        this.initiatorAddr = initiatorAddr;
    }

    public MPastryOverlayID getTargetId() {
        return this.targetId;
    }

    public TransportAddress getInitiatorAddress() {
        return this.initiatorAddr;
    }
}
