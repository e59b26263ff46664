/*
 * The join operation sends this to a bootstrap address, with the node's id for one group as the
 * target, all local ids as senders, and the node's own transport address.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryJoinRequestMessage extends MPastryMessage {

    private TransportAddress initiatorAddr;
    private MPastryOverlayID targetId;

    public MPastryJoinRequestMessage(MPastryOverlayID targetId, MPastryOverlayID[] senderIds,
            TransportAddress initiatorAddr, short port) {
        // The sender ids are passed as the initiator ids as well, because the sender starts the
        // request itself. No destination id is set.
        super(senderIds, senderIds, null, port, OverlayMessageCategory.JOIN, MessageType.JOIN_REQUEST);
        this.initiatorAddr = initiatorAddr;
        this.targetId = targetId;
    }

    public TransportAddress getInitiatorAddress() {
        return initiatorAddr;
    }

    public MPastryOverlayID getTargetId() {
        return this.targetId;
    }
}
