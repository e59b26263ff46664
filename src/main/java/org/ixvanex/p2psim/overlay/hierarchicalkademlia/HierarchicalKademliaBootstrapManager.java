package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of the peers by overlay ID, through which a peer named by its ID is
 * reached: an entry peer of a join, or a cluster's super peer.
 */
public class HierarchicalKademliaBootstrapManager {

    private static HierarchicalKademliaBootstrapManager instance = null;

    public static HierarchicalKademliaBootstrapManager getInstance() {
        if (null == instance) {
            instance = new HierarchicalKademliaBootstrapManager();
        }
        return instance;
    }

    private Map<HierarchicalKademliaOverlayID, HierarchicalKademliaOverlayContact> peers = new HashMap<HierarchicalKademliaOverlayID, HierarchicalKademliaOverlayContact>();

    public void registerPeer(HierarchicalKademliaOverlayContact contact) {
        peers.put(contact.getHierarchicalKademliaOverlayID(), contact);
    }

    /**
     * @return the contact of the peer with this ID, or null if no peer has it
     */
    public HierarchicalKademliaOverlayContact getContact(HierarchicalKademliaOverlayID id) {
        return peers.get(id);
    }
}
