package org.ixvanex.p2psim.overlay.pastry.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;

/**
 * Direction is fixed when the comparator is built and cannot change afterwards.
 */
public class PastryOverlayContactComparator implements Comparator<PastryOverlayContact>{
    private boolean ascending;
    
    /**
     * Constructs a new comparator to compare {@link PastryOverlayContact} elements.
     * @param asc TRUE if you want the elements sorted in ascending order, FALSE to sort them in descending order.
     */
    public PastryOverlayContactComparator(boolean asc){
        ascending = asc;
    }
    
    /**
     * Compares two {@link PastryOverlayContact} elements, reversing the natural order when descending.
     * @param o1 first contact
     * @param o2 second contact
     * @return the comparison result according to the configured order
     */
    @Override
    public int compare(PastryOverlayContact o1, PastryOverlayContact o2) {
        // Descending order swaps the operands instead of negating the result, because negating an
        // Integer.MIN_VALUE from compareTo would leave it negative.
        return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
    }
}
