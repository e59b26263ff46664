package org.ixvanex.p2psim.overlay.mpastry.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

/**
 * Comparator to compare {@link MPastryOverlayID} instances.
 * 
 */
public class MPastryOverlayIDComparator implements Comparator<MPastryOverlayID> {
	/**
	 * Boolean value to indicate if the ordering should be ascending (<code>true</code>)
	 * or descending (<code>false</code>).
	 */
	private boolean ascending;
	
	/**
	 * Creates a new Pastry id comparator.
	 * 
	 * @param ascending ascending or descending order
	 */
	public MPastryOverlayIDComparator(boolean ascending) {
		this.ascending = ascending;
	}
	
	/**
	 * Compares two ids.
	 * 
	 * @param o1 first object to compare
	 * @param o2 second object to compare
	 */
	public int compare(MPastryOverlayID o1, MPastryOverlayID o2) {
		// Descending order swaps the operands instead of negating compareTo, which would overflow
		// if compareTo returned Integer.MIN_VALUE.
		return this.ascending ? o1.compareTo(o2) : o2.compareTo(o1);
	}
}
