/*
 * Carries an application payload towards a key, together with the initiator's transport address
 * and an extra array of overlay ids. The base message keeps the initiator, sender and destination
 * ids. This class adds the routed key, the payload and that array, and always uses the fixed
 * Pastry port.
 */
package org.ixvanex.p2psim.overlay.mpastry2.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

public class MPastryForwardMessage extends MPastryMessage {

    private Object payload;
	private TransportAddress initiatorAddress;
    private MPastryOverlayID key;
    private MPastryOverlayID[] otherIds;

    public MPastryForwardMessage(MPastryOverlayID[] initiatorIds, MPastryOverlayID[] senderIds, MPastryOverlayID[] otherIds,
            MPastryOverlayID destinationId, MPastryOverlayID key, Object payload, TransportAddress initiatorAddress) {
        super(initiatorIds, senderIds, destinationId, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.FORWARD);
        this.payload = payload;
        this.initiatorAddress = initiatorAddress;
        this.key = key;
        this.otherIds = otherIds;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Returns the key given to the constructor, not the destination id held by the base message.
     */
    public MPastryOverlayID getTargetId() {
        return key;
    }

    public TransportAddress getInitiatorAddress() {
        return this.initiatorAddress;
    }

    public MPastryOverlayID[] getOtherIds() {
        return this.otherIds;
    }
}
