/*
 * Pairs an MPastry overlay ID with a transport address. Comparison, equality, hashing and the
 * distance, prefix and quarter helpers all delegate to the ID, so the address plays no part in
 * identity.
 */
package org.ixvanex.p2psim.overlay.mpastry2;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.math.BigInteger;

public class MPastryOverlayContact implements OverlayContact {

    private MPastryOverlayID overlayId;
    private TransportAddress transAddr;

    public MPastryOverlayContact(MPastryOverlayID overlayId, TransportAddress transAddr) {
        this.overlayId = overlayId;
        this.transAddr = transAddr;
    }

    @Override
    public OverlayID getOverlayID() {
        return overlayId;
    }

    @Override
    public TransportAddress getTransportAddress() {
        return transAddr;
    }

    /**
     * Orders contacts by overlay ID value only.
     */
    public int compareTo(MPastryOverlayContact o) {
        return overlayId.compareTo(o.overlayId);
    }

    /**
     * Two contacts with the same ID but different addresses are equal, so adding a contact that is
     * already known matches the existing entry whatever its address.
     */
    @Override
    public boolean equals(Object o) {
        MPastryOverlayContact contact = (MPastryOverlayContact) o;
        return overlayId.equals(contact.overlayId);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 73 * hash + (this.overlayId != null ? this.overlayId.hashCode() : 0);
        return hash;
    }

    public BigInteger distanceTo(MPastryOverlayContact contact) {
        return overlayId.distanceTo(contact.overlayId);
    }

    public byte getSharedPrefixLength(MPastryOverlayContact contact) {
        return overlayId.getSharedPrefixLength(contact.overlayId);
    }

    public byte getQuarter() {
        return overlayId.getQuarter();
    }

    @Override
    public String toString() {
        return "[" + overlayId + " " + transAddr + "]";
    }
}
