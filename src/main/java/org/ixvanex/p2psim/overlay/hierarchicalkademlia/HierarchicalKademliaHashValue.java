package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

/**
 * A value in a Kademlia network can contain an arbitrary Object.
 * Thus, we use {@link Object} to represent the value's class.
 *
 * The releaseTimestamp is used to decide which of two values for the same key is newer.
 */
public class HierarchicalKademliaHashValue {

    /**
     * Of two values for the same key, the message handler keeps only the one with the higher
     * releaseTimestamp.
     */
    private long releaseTimestamp;
    private Object value;

    public HierarchicalKademliaHashValue(Object value, long releaseTimestamp) {
        this.value = value;
        this.releaseTimestamp = releaseTimestamp;
    }

    public long getReleaseTimestamp() {
        return releaseTimestamp;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Delegates to the wrapped object, so a null value throws NullPointerException here.
        return value.toString();
    }

}
