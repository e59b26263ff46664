package org.ixvanex.p2psim.overlay.mpastry2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;

/**
 *         Class that represents the MPastry routing table.
 */
public class MPastryRoutingTable {
    /**
     * Slots are indexed by row, a prefix length combined with a local ID index, and by column, the
     * next digit. One contact may fill several slots.
     */
    private MPastryOverlayNode node;
    private MPastryOverlayContact[][] rt;
	/**
	 * There is one list per quarter. A contact is added once for each slot it fills, so a contact
	 * held in several slots appears several times.
	 */
	private MPastryRoutingTableQuarter[] rtQuarter;
    private JDKRandomGenerator rand;
    private int rows;
    private byte cols;

	/**
	 * This is a named subclass so that an array of these lists can be created, because Java
	 * forbids arrays of a generic type.
	 */
	private class MPastryRoutingTableQuarter extends ArrayList<MPastryOverlayContact> { }

    /**
     * Sole constructor. Creates a fully empty MPastry routing table.
     *
     * @param node which owns this table.
     */
    public MPastryRoutingTable(MPastryOverlayNode node) {
        this.node = node;
        // Row 0 is shared by all local IDs. Each longer prefix gets one row per local ID. For
        // example, with ID_LENGTH_DIGIT 8 and LOCAL_IDS 4 this gives 7*4+1 = 29 rows.
        this.rows = (MPastryConfig.ID_LENGTH_DIGIT - 1) * MPastryConfig.LOCAL_IDS + 1;
        // There is one column per digit value, e.g. DIGIT_LENGTH 4 gives 16. The value is cast to
        // byte, so it must stay below 128, meaning DIGIT_LENGTH is at most 6.
        this.cols = (byte) (1 << MPastryConfig.DIGIT_LENGTH);
        this.rt = new MPastryOverlayContact[rows][cols];
		this.rtQuarter = new MPastryRoutingTableQuarter[MPastryConfig.LOCAL_IDS];
		for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
			this.rtQuarter[index] = new MPastryRoutingTableQuarter();
		}
        this.rand = new JDKRandomGenerator();
    }

    /**
     * Adds a contact to the routing table.
     *
     * @param contact to be added.
     */
    public void addContact(MPastryOverlayContact contact) {
        int row = 0;
        byte col = 0;
        byte quarter = contact.getQuarter();
        // Each local ID places the contact independently, so one call can fill up to LOCAL_IDS
        // slots.
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            row = node.getOverlayID(index).getSharedPrefixLength((MPastryOverlayID) contact.getOverlayID());
            // A shared prefix as long as the whole ID means the contact's ID equals this local ID.
            // That case has no slot and is skipped.
            if (row < MPastryConfig.ID_LENGTH_DIGIT) {
                col = contact.getOverlayID().getBytes()[row];
                // For prefix length p > 0 and local ID i, the row is (p-1)*4 + i + 1. For example,
                // p = 2 and i = 1 gives row 6.
                if (row > 0) row = row * 4 - 3 + index;
                if (null == rt[row][col]) {
                    rt[row][col] = contact;
					rtQuarter[quarter].add(contact);
				} else {
                    // Distances are measured from the local ID owning this row, not from the node
                    // as a whole.
                    BigInteger distOld = node.getOverlayContact(index).distanceTo(rt[row][col]);
                    BigInteger distNew = node.getOverlayContact(index).distanceTo(contact);
                    // The comparison is strict, so on a tie the existing contact keeps the slot.
                    if (distNew.compareTo(distOld) < 0) {
						// This removes only one occurrence from the old contact's quarter list,
						// matching the one add made for this slot.
						rtQuarter[rt[row][col].getQuarter()].remove(rt[row][col]);
						rtQuarter[quarter].add(contact);
                        rt[row][col] = contact;
					}
                }
            }
        }
    }

    /**
     * Removes a contact by overlay ID from the routing table.
     *
     * @param oid of the contact to be removed.
     */
    public void removeContact(MPastryOverlayID oid) {
        int row = 0;
        byte col = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            row = node.getOverlayID(index).getSharedPrefixLength(oid);
            if (row < MPastryConfig.ID_LENGTH_DIGIT) {
                col = oid.getBytes()[row];
                if (row > 0) row = row * 4 - 3 + index;
                // The slot is cleared only when it holds exactly this ID. A different contact
                // sharing the slot is left in place.
                if (null != rt[row][col] && oid.compareTo(rt[row][col].getOverlayID()) == 0) {
					rtQuarter[rt[row][col].getQuarter()].remove(rt[row][col]);
                    rt[row][col] = null;
				}
            }
        }
    }

    /**
     * Get a contact from the routing table by overlay ID.
     *
     * @param oid overlay ID of the contact.
     * @return the contact.
     */
    public MPastryOverlayContact getContact(MPastryOverlayID oid) {
        int row = 0;
        byte col = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            // Returns the first local ID's slot that holds exactly this ID. Returns null if no
            // slot matches.
            row = node.getOverlayID(index).getSharedPrefixLength(oid);
            // An ID equal to this local ID has no slot, as in addContact.
            if (row >= MPastryConfig.ID_LENGTH_DIGIT) continue;
            col = oid.getBytes()[row];
            if (row > 0) row = row * 4 - 3 + index;
            if (row < rows && null != rt[row][col] && oid.compareTo(rt[row][col].getOverlayID()) == 0) {
                return rt[row][col];
            }
        }
        return null;
    }

    /**
     * Looks up the contact in the routing table closest to the key.
     *
     * @param key of the contact to be searched.
     * @return the contact with the smallest distance to the key, or null if the table is empty.
     */
    public MPastryOverlayContact lookupAny(MPastryOverlayID key) {
        int row = 0;
        byte col = 0;
        // Starts at 2^ID_LENGTH_BIT so that any distance within the ID space beats it.
        BigInteger distOld = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        BigInteger distNew;
        MPastryOverlayContact contact = null;
        for (row = 0; row < rows; ++row) {
            for (col = 0; col < cols; ++col) {
                if (rt[row][col] != null) {
                    distNew = key.distanceTo((MPastryOverlayID) rt[row][col].getOverlayID());
                    // The comparison is strict, so on equal distances the first slot found in
                    // row-major order wins.
                    if (distNew.compareTo(distOld) < 0) {
                        distOld = distNew;
                        contact = rt[row][col];
                    }
                }
            }
        }
        return contact;
    }

    /**
     * Looks up a contact in the routing table using the lowest multiple criteria.
     *
     * @param key of the contact to be searched.
     * @param idIndex of the overlay ID which has the longest shared prefix with the key.
     * @return a contact with lower multiple criteria than the specified single keys.
     */
    public MPastryOverlayContact lookup(MPastryOverlayID key, byte idIndex) {
        // Only the single slot for the local ID at idIndex is consulted. Other rows are not
        // searched.
        int row = key.getSharedPrefixLength(node.getOverlayID(idIndex));
        if (row >= MPastryConfig.ID_LENGTH_DIGIT) return null;
        byte col = key.getBytes()[row];
        // Prefix length 0 maps to the single shared row 0, whatever idIndex is.
        if (row == 0) {
            row = 0;
        } else {
            // For example, prefix length 3, LOCAL_IDS 4 and idIndex 2 give row 2*4+2+1 = 11.
            row = (row - 1) * MPastryConfig.LOCAL_IDS + idIndex + 1;
        }
        MPastryOverlayContact contact = rt[row][col];
        if (contact == null) {
            return null;
        }
        else {
            // A contact is returned only when it is strictly closer to the key than the local ID
            // itself. Otherwise the result is null.
            if (key.distanceTo((MPastryOverlayID) contact.getOverlayID()).compareTo(key.distanceTo(node.getOverlayID(idIndex))) < 0) {
                return contact;
            }
            else {
                return null;
            }
        }
    }

	/**
	 * Looks up a contact in the routing table at random from the given quarter.
	 *
	 * @param key of the contact to be searched.
	 * @return a contact at random from the specified quarter.
	 */
	public MPastryOverlayContact lookupQuarter(MPastryOverlayID key) {
		// The quarter comes from the key, not from any local ID.
		byte quarterIndex = key.getQuarter();
		if (0 == rtQuarter[quarterIndex].size()) {
			return null;
		} else {
			// The pick is uniform over list entries. A contact filling several slots is listed
			// several times, so it is proportionally more likely to be chosen.
			return rtQuarter[quarterIndex].get(rand.nextInt(rtQuarter[quarterIndex].size()));
		}
	}

    /**
     * Gets all the contacts in routing table.
     *
     * @return list of contacts.
     */
    public List<MPastryOverlayContact> getContacts() {
        List<MPastryOverlayContact> contacts = new ArrayList<MPastryOverlayContact>();
        for (int row = 0; row < rows; ++row) {
            for (byte col = 0; col < cols; ++col) {
                // The same contact can fill several slots. The contains check keeps it once, at a
                // cost that grows with the square of the list size.
                if (rt[row][col] != null && !contacts.contains(rt[row][col])) {
                    contacts.add(rt[row][col]);
                }
            }
        }
        return contacts;
    }

    /**
     * Gets the number of contacts in routing table.
     *
     * @return number of contacts.
     */
    public int getNumberOfContacts() {
        int contacts = 0;
        for (int row = 0; row < rows; ++row) {
            for (byte col = 0; col < cols; ++col) {
                // This counts filled slots, not distinct contacts. It can therefore exceed
                // getContacts().size().
                if (rt[row][col] != null) {
                    ++contacts;
                }
            }
        }
        return contacts;
    }

    /**
     * Clears the entire routing table (set to null/empty).
     *
     */
    public void clearContacts() {
        for (int row = 0; row < rows; ++row) {
            for (byte col = 0; col < cols; ++col) {
                    rt[row][col] = null;
            }
        }
        for (MPastryRoutingTableQuarter quarter : rtQuarter) {
            quarter.clear();
        }
    }

}
