package org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.List;

/**
 * The node lookup reply message contains a list of {@link OverlayContact}s as a result from the
 * searching process initiated by a lookup message.
 * 
 * @param initiator The ID of the node which has initiated a lookup.
 * @param destination The ID of the destination node.
 * @param isInitiatorSuperpeer <code>true</code> if the sender of the message (which is then also the initiator) is a superpeer, <code>false</code> otherwise.
 * @param overlayMessageCategory The message type (JOIN, NOTIFICATION or ROUTING) for statistical purposes.
 * @param contactList The list of contacts, which should be suitable for providing further service.
 * @param contactPort The port of the partner at the contact (other side).
 */
public class HierarchicalKademliaNodeLookupReplyMsg extends HierarchicalKademliaOverlayMsg {
    /**
     * The list which is send back to the origin of the lookup message.
     */
    private final List<OverlayContact> contacts;
    
    /**
     * The initiator is also used as the sender. The category is chosen by the caller and not
     * fixed.
     */
    public HierarchicalKademliaNodeLookupReplyMsg(OverlayID initiator, OverlayID destination, boolean isInitiatorSuperpeer, OverlayMessageCategory overlayMessageCategory, List<OverlayContact> contactList, short contactPort) {
        super(initiator, initiator, destination, isInitiatorSuperpeer, overlayMessageCategory, contactPort);
        // The list is stored by reference, so later changes by the caller show through
        // getContacts.
        this.contacts = contactList;
    }

    @Override
    public Type getType() {
        return Type.NODE_LOOKUP_REPLY;
    }

    /**
     * Returns the contacts of the lookup message which were send back to the origin of search.
     * 
     * @return the contacts replied by the destination of the lookup message
     */
    public List<OverlayContact> getContacts() {
        // This returns the same list instance that was passed in, not a copy.
        return contacts;
    }
}
