package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.math.BigInteger;

/**
 * The Class PastryOverlayContact, models a Contact of the Pastry Overlay.
 */
public class PastryOverlayContact implements OverlayContact {
    
    /** The overlay id. */
    private PastryOverlayID overlayId;
    
    /** The transport address. */
    private TransportAddress transAddr;
    
    /** Create a new PastryOverlayContact.
     * 
     * @param overlayId
     * @param transAddr
     */
    public PastryOverlayContact(PastryOverlayID overlayId, TransportAddress transAddr) {
    	//id in the Pastry overlay
        this.overlayId = overlayId;
        //Transport address of the contact
        this.transAddr = transAddr;
    }

    /** Gets the Overlay Id.
     * 
     * @return overlay id
     */
    @Override
    public OverlayID getOverlayID() {
        return overlayId;
    }

    /** Gets the Transport Address.
     * 
     * @return transport address
     */
    @Override
    public TransportAddress getTransportAddress() {
        return transAddr;
    }
    
    /** Compare to, based on the Overlay ID.
     * 
     * @param o
     * @return negative, zero or positive depending on the ordering of the overlay ids
     */
    public int compareTo(PastryOverlayContact o) {
        // Ordering follows the numeric value of the overlay ids; transport addresses play no part.
        return overlayId.compareTo(o.overlayId);
    }
    
    /** Compares two contacts.
     * Compares technically, based on the Overlay ID.
     * 
     * @param o overlay contact
     * @return true if equal
     */
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the overlay id. Two contacts with the same id but different
        // addresses are equal, so a set or map keeps just one of them.
        if (!(o instanceof PastryOverlayContact)) {
            return false;
        }
        PastryOverlayContact contact = (PastryOverlayContact) o;
        return overlayId.equals(contact.overlayId);
    }

    /** Gets a hash code for the contact.
     * 
     * @return hash code
     */
    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses only the overlay id, which keeps it consistent with equals.
        hash = 73 * hash + (this.overlayId != null ? this.overlayId.hashCode() : 0);
        return hash;
    }

    /** Distance to another contact.
     * 
     * @param contact another contact
     * @return distance
     */
    public BigInteger distanceTo(PastryOverlayContact contact) {
        // This is the absolute numeric difference of the ids, with no wraparound on the ring.
        return overlayId.distanceTo(contact.overlayId);
    }

    /** Gets the shared prefix length with another contact.
     * 
     * @param contact another contact
     * @return prefix length
     */
    public byte getSharedPrefixLength(PastryOverlayContact contact) {
        return overlayId.getSharedPrefixLength(contact.overlayId);
    }

    /** Gets the quarter, the top two bits of the most 
     * significant digit. Key space is divided into quarters.
     * 
     * @return quarter id
     */
    public byte getQuarter() {
        return overlayId.getQuarter();
    }
    
    /** To String.
     * 
     * @return the overlay id and transport address
     */
    @Override
    public String toString() {
    	// Prints the shortened id form produced by PastryOverlayID.toString together with the
    	// address.
    	return "[" + overlayId +  " " + transAddr + "]";
    	}
    
}
