package org.ixvanex.p2psim.overlay.pastry.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/**
 * Direction is fixed when the comparator is built.
 */
public class PastryOverlayIDComparator implements Comparator<PastryOverlayID>{
    private boolean ascending;
    
    /**
     * Constructs a new comparator to compare a {@link PastryOverlayID} according to its natural order.
     * @param asc TRUE if you want the id elements sorted in ascending order, FALSE to sort them in descending order.
     */
    public PastryOverlayIDComparator(boolean asc){
        ascending = asc;
    }
    
    /**
     * Compares two {@link PastryOverlayID} elements, reversing the natural order when descending.
     * @param o1 first id
     * @param o2 second id
     * @return the comparison result according to the configured order
     */
    @Override
    public int compare(PastryOverlayID o1, PastryOverlayID o2) {
        // Descending order swaps the operands instead of negating the result, because negating an
        // Integer.MIN_VALUE from compareTo stays negative.
        return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
    }
}
