package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;

/**
 * The subclasses of {@link HierarchicalKademliaOverlayMsg} represent the message types which are supported by
 * the hierarchical Kademlia overlay.
 */
public abstract class HierarchicalKademliaOverlayMsg extends BaseOverlayMessage {
    
    /**
     * HierarchicalKademliaOverlayMsg type.
     */
    public static enum Type {
        /**
         * VALUE_LOOKUP and NODE_LOOKUP are both produced by HierarchicalKademliaNodeLookupMsg.
         * NODE_LOOKUP_REPLY and VALUE each have their own class.
         */
        CONNECT, CONNECT_ACKNOWLEDGE, CONNECT_REFUSE, NODE_LOOKUP, VALUE_LOOKUP, NODE_LOOKUP_REPLY, VALUE;
    }
    
    /**
     * <code>true</code> if the initiator of the message is a superpeer.
     */
    protected boolean initiatorLevel;

    /**
     * Creates a new instance of this {@link HierarchicalKademliaOverlayMsg}.
     * 
     * @param initiator The ID of the node which has initiated a lookup.
     * @param sender The ID of the sender of the message (which is then also the initiator).
     * @param destination The ID of the destination node.
     * @param isInitiatorSuperpeer <code>true</code> if the sender of the message (which is then also the initiator) is a superpeer, <code>false</code> otherwise.
     * @param overlayMessageCategory The message type (JOIN, NOTIFICATION or ROUTING) for statistical purposes.
     * @param contactPort The port of the partner at the contact (other side).
     */
    public HierarchicalKademliaOverlayMsg(final OverlayID initiator, final OverlayID sender, final OverlayID destination, boolean isInitiatorSuperpeer, final OverlayMessageCategory overlayMessageCategory, short contactPort) {
        // The base constructor takes the port before the category, which is the reverse of this
        // constructor's order.
        super(initiator, sender, destination, contactPort, overlayMessageCategory);
        this.initiatorLevel = isInitiatorSuperpeer;
    }
    
    /**
     * Returns <code>true</code> if the sender of the message (which is then also the initiator) is a superpeer, <code>false</code>
     * otherwise.
     * 
     * @return If the sender of the message is a superpeer
     */
    public boolean getInitiatorLevel() {
        // The return value is the flag given at construction unless a subclass changes the field.
        return initiatorLevel;
    }

    /**
     * Returns one of the message type {@link Type}.
     * 
     * @return one of the {@link Type}s of this message
     */
    public abstract Type getType();
}
