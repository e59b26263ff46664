package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * This class contains various comparators to compare two {@link HierarchicalKademliaOverlayContact}s according to
 * defined metrics like XOR distance. Used for sorting short lists of contacts - e.g. buckets in routing tables.
 * <p>
 */
public class HierarchicalKademliaComparators {

    /**
     * Private constructor: this class only groups the nested comparators and cannot be
     * instantiated from outside.
     */
    private HierarchicalKademliaComparators(){}

    /**
     * This {@link Comparator} compares two {@link HierarchicalKademliaOverlayContact}s by the XOR distance of their
     * ID prefix to the key. If both distances are equal, the result of the
     * {@link #compare(HierarchicalKademliaOverlayContact, HierarchicalKademliaOverlayContact)} method is
     * <code>0</code>. Otherwise it indicates, which {@link HierarchicalKademliaOverlayID} prefix is closer to key.
     */
    public static class PrefixComparator implements Comparator<HierarchicalKademliaOverlayContact> {

        /**
         * The key is fixed at construction, so every comparison within one sort measures distance
         * to the same point.
         */
        private final BigInteger key;

        public PrefixComparator(final BigInteger key){
            this.key = key;
        }

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(final  HierarchicalKademliaOverlayContact o1, final HierarchicalKademliaOverlayContact o2) {

            // The casts assume every contact carries a HierarchicalKademliaOverlayID; any other ID
            // type throws ClassCastException.
            final HierarchicalKademliaOverlayID id1 = (HierarchicalKademliaOverlayID) o1.getOverlayID();
            final HierarchicalKademliaOverlayID id2 = (HierarchicalKademliaOverlayID) o2.getOverlayID();

            // Smaller XOR distance sorts first. Example: key 1010b, prefixes 1000b and 1011b give
            // distances 0010b (2) and 0001b (1), so o2 comes first. Equal prefixes compare as 0
            // even for different contacts, so sorted sets would keep only one of them.
            final BigInteger dist0 = key.xor(id1.getIDPrefix());
            final BigInteger dist1 = key.xor(id2.getIDPrefix());

            return dist0.compareTo(dist1);
        }
    }

    /**
     * This {@link Comparator} compares two {@link HierarchicalKademliaOverlayContact}s by the XOR distance of their
     * ID suffix to the key. If both distances are equal, the result of the
     * {@link #compare(HierarchicalKademliaOverlayContact, HierarchicalKademliaOverlayContact)} method is
     * <code>0</code>. Otherwise it indicates, which {@link HierarchicalKademliaOverlayID} suffix is closer to key.
     */
    public static class SuffixComparator implements Comparator<HierarchicalKademliaOverlayContact> {

        private final BigInteger key;

        public SuffixComparator(final BigInteger key){
            this.key = key;
        }

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(final  HierarchicalKademliaOverlayContact o1, final HierarchicalKademliaOverlayContact o2) {

            final HierarchicalKademliaOverlayID id1 = (HierarchicalKademliaOverlayID) o1.getOverlayID();
            final HierarchicalKademliaOverlayID id2 = (HierarchicalKademliaOverlayID) o2.getOverlayID();

            // Same rule as the prefix comparator, but only the suffix counts; the prefix is
            // ignored entirely.
            final BigInteger dist0 = key.xor(id1.getIDSuffix());
            final BigInteger dist1 = key.xor(id2.getIDSuffix());

            return dist0.compareTo(dist1);
        }
    }

}
