package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;

/**
 * The node lookup message initiates a lookup algorithm to find the best suitors for a given key identifier.
 * 
 * @param initiator The ID of the node which has initiated a lookup.
 * @param destination The ID of the destination node.
 * @param isInitiatorSuperpeer <code>true</code> if the sender of the message (which is then also the initiator) is a superpeer, <code>false</code> otherwise.
 * @param overlayMessageCategory The message type (JOIN, NOTIFICATION or ROUTING) for statistical purposes.
 * @param key The ID of the node which has to be found.
 * @param contactPort The port of the partner at the contact (other side).
 * @param isValueLookup <code>true</code> if it is a lookup for a value object, <code>false</code> if a node lookup.
 */
public class HierarchicalKademliaNodeLookupMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The ID of the key which is looked up.
     */
    private final HierarchicalKademliaOverlayID overlayKey;
    /**
     * This field chooses which of two message types the same class reports.
     */
    private final boolean isValueLookup;
    
    /**
     * The initiator is also used as the sender. The key is stored as the given reference.
     */
    public HierarchicalKademliaNodeLookupMsg(final OverlayID initiator, final OverlayID destination, boolean isInitiatorSuperpeer, final OverlayMessageCategory overlayMessageCategory, HierarchicalKademliaOverlayID key, short contactPort, boolean isValueLookup) {
        super(initiator, initiator, destination, isInitiatorSuperpeer, overlayMessageCategory, contactPort);
        this.overlayKey = key;
        this.isValueLookup = isValueLookup;
    }

    @Override
    public Type getType() {
        // VALUE_LOOKUP and NODE_LOOKUP share this class and differ only by the flag.
        return isValueLookup ? Type.VALUE_LOOKUP : Type.NODE_LOOKUP;
    }

    /**
     * Returns the key of the lookup message.
     * 
     * @return the key of the lookup message
     */
    public HierarchicalKademliaOverlayID getKey() {
        return overlayKey;
    }
}
