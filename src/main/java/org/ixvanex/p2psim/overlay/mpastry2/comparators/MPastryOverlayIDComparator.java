package org.ixvanex.p2psim.overlay.mpastry2.comparators;

import java.util.Comparator;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

/**
 *         Comparator class to sort lists of overlay IDs.
 */
public class MPastryOverlayIDComparator implements Comparator<MPastryOverlayID> {
	private boolean ascending;

	/**
	 * Construct the comparator with the sort order.
	 *
	 * @param ascending
	 *            sort ascending (true) or descending order (false).
	 */
	public MPastryOverlayIDComparator(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Compare two objects.
	 *
	 * @param o1
	 *            first overlay ID.
	 * @param o2
	 *            overlay ID.
	 * @return 0 if equal, otherwise the return value is a "relative measure".
	 */
	public int compare(MPastryOverlayID o1, MPastryOverlayID o2) {
		// Swapping the operands, rather than negating the result, keeps descending order correct
		// even when compareTo returns Integer.MIN_VALUE.
		return ascending ? o1.compareTo(o2) : o2.compareTo(o1);
	}
}
