package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaHashValue;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;

/**
 * The value message contains a {@link HierarchicalKademliaHashValue} as a result from the
 * searching process initiated by a lookup message.
 * 
 * @param initiator The ID of the node which has initiated a lookup.
 * @param destination The ID of the destination node.
 * @param isInitiatorSuperpeer <code>true</code> if the sender of the message (which is then also the initiator) is a superpeer, <code>false</code> otherwise.
 * @param overlayMessageCategory The message type (JOIN, NOTIFICATION or ROUTING) for statistical purposes.
 * @param key The ID of the key of the value object.
 * @param value The hash value of the object.
 * @param contactPort The port of the partner at the contact (other side).
 */
public class HierarchicalKademliaValueMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The ID of the key of the object.
     */
    private final HierarchicalKademliaOverlayID key;
    /**
     * The hash value of the object.
     */
    private final HierarchicalKademliaHashValue value;
    
    /**
     * The initiator is also used as the sender. The category is chosen by the caller and not
     * fixed.
     */
    public HierarchicalKademliaValueMsg(OverlayID initiator, OverlayID destination, boolean isInitiatorSuperpeer, OverlayMessageCategory overlayMessageCategory, HierarchicalKademliaOverlayID key, HierarchicalKademliaHashValue value, short contactPort) {
        super(initiator, initiator, destination, isInitiatorSuperpeer, overlayMessageCategory, contactPort);
        // The key and value are stored as the given references. getKey and getValue return those
        // same objects.
        this.key = key;
        this.value = value;
    }

    @Override
    public Type getType() {
        // The type is always VALUE, whatever category the message was built with.
        return Type.VALUE;
    }

    /**
     * Returns the key of the value object message.
     * 
     * @return the key of the value message
     */
    public HierarchicalKademliaOverlayID getKey() {
        return key;
    }
    
    /**
     * Returns the hash value of the value object message.
     * 
     * @return the hash value of the value message
     */
    public HierarchicalKademliaHashValue getValue() {
        return value;
    }
}
