package org.ixvanex.p2psim.overlay.mpastry2.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;

/**
 *         Comparator class to sort lists of overlay contacts.
 */
public class MPastryOverlayContactComparator implements Comparator<MPastryOverlayContact> {
	private boolean ascending;

	/**
	 * Construct the comparator with the sort order.
	 *
	 * @param ascending
	 *            sort ascending (true) or descending order (false).
	 */
	public MPastryOverlayContactComparator(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Compare two objects.
	 *
	 * @param o1
	 *            first overlay contact.
	 * @param o2
	 *            overlay contact.
	 * @return 0 if equal, otherwise the return value is a "relative measure".
	 */
	public int compare(MPastryOverlayContact o1, MPastryOverlayContact o2) {
		// Swapping the operands, rather than negating the result, keeps descending order correct
		// even when compareTo returns Integer.MIN_VALUE.
		return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
	}
}
