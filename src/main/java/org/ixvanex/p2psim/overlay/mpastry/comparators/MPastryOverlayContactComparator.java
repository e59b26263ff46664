package org.ixvanex.p2psim.overlay.mpastry.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;

/**
 * Comparator to compare {@link MPastryOverlayContact} instances.
 * 
 */
public class MPastryOverlayContactComparator implements
		Comparator<MPastryOverlayContact> {
	/**
	 * Boolean value to indicate if the ordering should be ascending (<code>true</code>)
	 * or descending (<code>false</code>).
	 */
	private boolean ascending;
	
	/**
	 * Creates a new Pastry contact comparator.
	 * 
	 * @param ascending ascending or descending order
	 */
	public MPastryOverlayContactComparator(boolean ascending) {
		this.ascending = ascending;
	}
	
	/**
	 * Compares two contacts.
	 * 
	 * @param o1 first object to compare
	 * @param o2 second object to compare
	 */
	public int compare(MPastryOverlayContact o1, MPastryOverlayContact o2) {
		// Swapping the operands reverses the order without negating the result, so a compareTo
		// that returns Integer.MIN_VALUE still sorts correctly in descending mode.
		return this.ascending ? o1.compareTo(o2) : o2.compareTo(o1);
	}
}
