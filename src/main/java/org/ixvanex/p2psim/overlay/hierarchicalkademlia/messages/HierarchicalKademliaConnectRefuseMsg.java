package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

/**
 * The node refused the connection.
 * 
 * @param destination The ID of the destination node.
 * @param contactPort The port of the partner at the contact (other side).
 */
public class HierarchicalKademliaConnectRefuseMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The node refused the connection.
     */
    public HierarchicalKademliaConnectRefuseMsg(OverlayID destination, short contactPort) {
        // The single destination ID fills the initiator, sender and destination roles. The
        // superpeer flag is always false.
        super(destination, destination, destination, false, OverlayMessageCategory.JOIN, contactPort);
    }

    @Override
    public Type getType() {
        return Type.CONNECT_REFUSE;
    }
}
