package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

/**
 * A HashEntry represents an entry that is going to be stored in the hash table.
 * It contains a {@link HierarchicalKademliaOverlayID} for identification and the
 * value. It contains additionally an absolute timeout in the simulator's timebase.
 * If the timout is <code>-1</code>, it is set as a persistent value and does not
 * expire over time.
 * <p>
 */
public class HierarchicalKademliaHashEntry  {

    /** the ID of the entry in the HashTable */
    private HierarchicalKademliaOverlayID key;

    /** the entry content that is stored in the hash table */
    private HierarchicalKademliaHashValue value;

    /** the entry's absolute timeout in p2psim's timebase. */
    private long timeout;

    /** the last republish tiemstamp */
    private long lastRepublish;

    /**
     * Constructs a new HashEntry.
     *
     * @param key The Hash of the entry as {@link HierarchicalKademliaOverlayID}
     * @param value The actual value as {@link HierarchicalKademliaHashValue}.
     * @param timeout The entry's absolute timeout in p2psim's timebase. Set to
     * <code>-1</code> for persistence.
     * @param lastRepublish The time of the last republication of the entry.
     */
    public HierarchicalKademliaHashEntry(HierarchicalKademliaOverlayID key, HierarchicalKademliaHashValue value, long timeout, long lastRepublish) {
        // lastRepublish is compared with REPUBLISH_INTERVAL by the hash table to decide when the
        // entry is due for republishing.
        this.key = key;
        this.value = value;
        this.timeout = timeout;
        this.lastRepublish = lastRepublish;
    }

    /**
     * Returns the entry's identifier, i.e. the key of the HashTable.
     *
     * @return The hash identifying the entry as {@link HierarchicalKademliaOverlayID}.
     */
    public HierarchicalKademliaOverlayID getKey() {
        return key;
    }

    /**
     * Returns the hash value, i.e. the value of the HashTable.
     *
     * @return The value as {@link HierarchicalKademliaHashValue}.
     */
    public HierarchicalKademliaHashValue getValue() {
        return value;
    }

    /**
     * Returns the entry's absolute timeout in p2psim's timebase.
     *
     * @return The entry's absolute timeout as <code>long</code>.
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Sets a new timeout for this entry. Set to <code>-1</code> for
     * persistence.
     *
     * @param timeout The new timeout.
     */
    public void setTimeout(long timeout) {
        // Only -1 is treated as persistent by every check in the hash table; other negative values
        // are persistent in some checks and expired in the transfer check.
        this.timeout = timeout;
    }

    /**
     * @return The time of the last republication of the entry.
     */
    protected long getLastRepublish() {
        // Protected, so only this package and subclasses move the republish bookkeeping; reading
        // it alone does not reset it.
        return lastRepublish;
    }

    /**
     * Sets the last republishing time to the specified value.
     *
     * @param lastRepublish A new last republished timestamp.
     */
    protected void setLastRepublish(long lastRepublish) {
        this.lastRepublish = lastRepublish;
    }

    @Override
    public String toString() {
        // Shows only the key; the value is not printed.
        return key.toString();
    }

}
