package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

/**
 * The node wants to join the overlay.
 * 
 * @param initiator The ID of the node which has initiated a lookup.
 * @param isInitiatorSuperpeer <code>true</code> if the sender of the message(which is then also the initiator) is a superpeer, <code>false</code> otherwise.
 * @param contactPort The port of the partner at the contact (other side).
 */
public class HierarchicalKademliaConnectMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The node wants to join the overlay.
     */
    public HierarchicalKademliaConnectMsg(final OverlayID initiator, boolean isInitiatorSuperpeer, short contactPort) {
        // No destination ID is given, and the initiator is also the sender. The category is always
        // JOIN.
        super(initiator, initiator, null, isInitiatorSuperpeer, OverlayMessageCategory.JOIN, contactPort);
    }

    @Override
    public Type getType() {
        return Type.CONNECT;
    }
}
