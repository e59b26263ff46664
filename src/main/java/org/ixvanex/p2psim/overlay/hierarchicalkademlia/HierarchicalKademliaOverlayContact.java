/*
 * Represents one known peer as its hierarchical overlay ID plus transport address, stamped with
 * simulator time when created and again on each seen() call. seen() also resets a stale counter
 * that increaseStaleCounter() raises by one per call, so callers can count misses since the last
 * sighting. Two contacts are equal when their IDs match and their addresses share net ID and port.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

public class HierarchicalKademliaOverlayContact implements OverlayContact {

    private final HierarchicalKademliaOverlayID kademliaId;
    private final TransportAddress transAddr;
    /**
     * Simulation time of the latest seen() call; the constructor sets it too.
     */
    private long lastSeen;
    private long firstSeen;
    /**
     * Reset to 0 by seen(), so the first increaseStaleCounter() after a sighting returns 1.
     */
    private int staleCounter;

    public HierarchicalKademliaOverlayContact(HierarchicalKademliaOverlayID overlayID, TransportAddress addr) {
        this.kademliaId = overlayID;
        this.transAddr = addr;
        // firstSeen is taken before seen() runs, so at creation both times hold the same scheduler
        // time.
        this.firstSeen = Scheduler.getScheduler().getCurrentTime();
        this.seen();
    }

    public void seen() {
        lastSeen = Scheduler.getScheduler().getCurrentTime();
        staleCounter = 0;
    }

    @Override
    public boolean equals(Object obj) {
        // self check
        if (this == obj) {
            return true;
        }
        // null check
        if (obj == null) {
            return false;
        }
        // type check and cast
        if (getClass() != obj.getClass()) {
            return false;
        }
        HierarchicalKademliaOverlayContact other = (HierarchicalKademliaOverlayContact) obj;
        // A null ID is equal only to another null ID.
        if (null == this.kademliaId) {
            if (null != other.kademliaId) {
                return false;
            }
        } else if (!this.kademliaId.equals(other.kademliaId)) {
            return false;
        }
        if (null == this.transAddr) {
            if (null != other.transAddr) {
                return false;
            }
        } else {
            // Addresses are compared by net ID and port only, not by the address objects' own
            // equals.
            if (!this.transAddr.getNetId().equals(other.transAddr.getNetId())) {
                return false;
            }
            if (this.transAddr.getPort() != other.transAddr.getPort()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes with multiplier 59; a null field adds 0.
        int hash = 7;
        hash = 59 * hash + (this.kademliaId != null ? this.kademliaId.hashCode() : 0);
        hash = 59 * hash + (this.transAddr != null ? this.transAddr.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "[" + this.kademliaId.toString() + "." + this.transAddr.toString() + "]";
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public int increaseStaleCounter() {
        // Pre-increment, so the returned value is the count after this call.
        return ++staleCounter;
    }

    public OverlayID getOverlayID() {
        return this.kademliaId;
    }

    public HierarchicalKademliaOverlayID getHierarchicalKademliaOverlayID() {
        return this.kademliaId;
    }

    public TransportAddress getTransportAddress() {
        return this.transAddr;
    }
}
