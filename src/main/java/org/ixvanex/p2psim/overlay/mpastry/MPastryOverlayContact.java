/*
 * Pairs an overlay ID with the transport address it was learned at. Ordering, equality, hashing,
 * distance and shared-prefix length all delegate to the overlay ID, so two contacts with the same
 * ID but different addresses are equal and hash alike.
 */
package org.ixvanex.p2psim.overlay.mpastry;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.math.BigInteger;

public class MPastryOverlayContact implements OverlayContact {

	private MPastryOverlayID overlayId;
	private TransportAddress transAddr;
	
	public MPastryOverlayContact(MPastryOverlayID overlayId, TransportAddress transAddr){
		this.overlayId = overlayId;
		this.transAddr = transAddr;
	}

	public MPastryOverlayID getOverlayID() {
		return overlayId;
	}

	public TransportAddress getTransportAddress() {
		return transAddr;
	}

	/**
	 * Orders contacts by the numeric value of their IDs.
	 */
	public int compareTo(MPastryOverlayContact o) {
		return overlayId.compareTo(o.overlayId);
	}
	
	@Override
	public boolean equals(Object o){
		MPastryOverlayContact contact = (MPastryOverlayContact) o;
		return overlayId.equals(contact.overlayId);
	}

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 73 * hash + (this.overlayId != null ? this.overlayId.hashCode() : 0);
        return hash;
    }


	/**
	 * Absolute numeric difference of the two IDs, taken from MPastryOverlayID.distanceTo.
	 */
	public BigInteger distanceTo(MPastryOverlayContact contact){
		return overlayId.distanceTo(contact.overlayId);
	}
	
	public byte getSharedPrefixLength(MPastryOverlayContact contact) {
		return overlayId.getSharedPrefixLength(contact.overlayId);
	}

	@Override
	public String toString() {
		return "[" + overlayId + " " + transAddr + "]";
	}
	
}
