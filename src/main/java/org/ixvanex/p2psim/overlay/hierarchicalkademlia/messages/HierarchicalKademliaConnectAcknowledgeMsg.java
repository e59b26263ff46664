package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

/**
 * The node accepted the connection.
 * 
 * @param initiator The ID of the node which has initiated a lookup.
 * @param destination The ID of the destination node.
 * @param isInitiatorSuperpeer <code>true</code> if the sender of the message(which is then also the initiator) is a superpeer, <code>false</code> otherwise.
 * @param contactPort The port of the partner at the contact (other side).
 */
public class HierarchicalKademliaConnectAcknowledgeMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The node accepted the connection.
     */
    public HierarchicalKademliaConnectAcknowledgeMsg(OverlayID initiator, OverlayID destination, boolean isInitiatorSuperpeer, short contactPort) {
        // The initiator is passed as both initiator and sender. The acceptance always goes out
        // under the JOIN category.
        super(initiator, initiator, destination, isInitiatorSuperpeer, OverlayMessageCategory.JOIN, contactPort);
    }

    @Override
    public Type getType() {
        return Type.CONNECT_ACKNOWLEDGE;
    }
}
