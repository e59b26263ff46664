package org.ixvanex.p2psim.overlay.pastry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Prefix routing table: row i holds contacts sharing exactly i leading digits with this node, and
 * the column is that contact's next digit. Each slot keeps at most one contact.
 */
public class PastryRoutingTable {

    private PastryOverlayNode node;
    /**
     * Routing Table
     */
    private PastryOverlayContact[][] rt;
    /**
     * Rows: ID_LENGTH_DIGIT
     */
    private int rows;
    /**
     * Columns: 2^DIGIT_LENGTH
     */
    private byte cols;

    public PastryRoutingTable(PastryOverlayNode node) {
        this.node = node;
        this.rows = PastryConfig.ID_LENGTH_DIGIT;
        // Computed and stored as a byte, so DIGIT_LENGTH must be at most 6. For example, 4 gives
        // 16 columns and 6 gives 64, but 7 gives -128 and the array allocation below throws.
        this.cols = (byte) (1 << PastryConfig.DIGIT_LENGTH);
        rt = new PastryOverlayContact[rows][cols];
    }

    /**
     * Adds one entry at a time. A new contact only replaces an existing
     * entry in the routing table if it is closer to this node.
     *
     * @param key
     */
    public void addContact(PastryOverlayContact key) {

        int matchingPrefix = ((PastryOverlayID) this.node.getOverlayID()).getSharedPrefixLength((PastryOverlayID) key.getOverlayID());
        // A prefix as long as the whole ID means the contact has this node's ID, so there is no
        // row for it.
        if (matchingPrefix >= PastryConfig.ID_LENGTH_DIGIT) {
            return;
        }

        // The code relies on getBytes() holding one digit per entry with values in [0, cols); a
        // negative or larger value throws ArrayIndexOutOfBoundsException.
        byte m = key.getOverlayID().getBytes()[matchingPrefix];

        if (null == rt[matchingPrefix][m]) {
            rt[matchingPrefix][m] = key;

        } else {
            /**
             * Take the one that's closer to your; using distanceTo()
             */
            BigInteger oldDistance = this.node.getOverlayContact().distanceTo(rt[matchingPrefix][m]);
            BigInteger newDistance = this.node.getOverlayContact().distanceTo(key);

            // Strictly closer to this node replaces the entry; on a tie the existing contact
            // stays.
            if (newDistance.compareTo(oldDistance) < 0) {
                rt[matchingPrefix][m] = key;
            }
        }
        return;
    }

    /**
     * Removes a contact from the routing table.
     *
     * @param key
     */
    public void removeContact(PastryOverlayID key) {
        int matchingPrefix = ((PastryOverlayID) this.node.getOverlayID()).getSharedPrefixLength(key);
        if (matchingPrefix >= PastryConfig.ID_LENGTH_DIGIT) {
            return;
        }

        byte m = key.getBytes()[matchingPrefix];
        if (null != rt[matchingPrefix][m]) {
            // Only clears the slot if it holds exactly this ID; a different contact with the same
            // prefix and digit is kept.
            if (key.compareTo((PastryOverlayID) rt[matchingPrefix][m].getOverlayID()) == 0) {
                rt[matchingPrefix][m] = null;
            }
        }
        return;
    }

    /**
     * Recovers a contact from the routing table.
     *
     * @param key
     * @return the PastryOverlayContact from a given OverlayID
     */
    public PastryOverlayContact getContact(PastryOverlayID key) {
        int matchingPrefix = ((PastryOverlayID) this.node.getOverlayID()).getSharedPrefixLength(key);
        if (matchingPrefix >= PastryConfig.ID_LENGTH_DIGIT) {
            return null;
        }

        byte m = key.getBytes()[matchingPrefix];
        if (null != rt[matchingPrefix][m]) {
            if (key.compareTo((PastryOverlayID) rt[matchingPrefix][m].getOverlayID()) == 0) {
                return rt[matchingPrefix][m];
            }
        }
        return null;
    }

    /**
     * Search for any key closest to the destination.
     *
     * @param destination
     * @return the PastryOverlayContact of the closest match of a given
     * OverlayID
     */
    public PastryOverlayContact lookupAny(PastryOverlayID destination) {
        // 2^ID_LENGTH_BIT is the starting bound; with an empty table the result is null.
        BigInteger distance = BigInteger.ONE.shiftLeft(PastryConfig.ID_LENGTH_BIT);
        PastryOverlayContact best = null;

        for (int i = 0; i < this.rows; i++) {
            for (byte j = 0; j < this.cols; j++) {
                if (null == rt[i][j]) {
                    continue;
                }

                BigInteger newD = destination.distanceTo((PastryOverlayID) this.rt[i][j].getOverlayID());

                // Strict comparison, so among equal distances the first found wins, scanning lower
                // rows and columns first.
                if (newD.compareTo(distance) < 0) {
                    distance = newD;
                    best = this.rt[i][j];
                }
            }
        }

        return best;
    }

    /**
     * Lookup a contact from to the routing table.
     *
     * @param key
     */
    public PastryOverlayContact lookup(PastryOverlayID key) {
        // The row comes from the prefix shared by key and this node, and the column from the key's
        // next digit, so the slot holds a contact matching at least one more digit of the key.
        int matchingPrefix = key.getSharedPrefixLength((PastryOverlayID) this.node.getOverlayID());

        if (matchingPrefix >= PastryConfig.ID_LENGTH_DIGIT) {
            return null;
        }
        byte m = key.getBytes()[matchingPrefix];

        PastryOverlayContact found = rt[matchingPrefix][m];

        if (found == null) {
            return null;
        }
        // Returns the slot's contact only if it is strictly closer to the key than this node;
        // otherwise null.
        if ((key.distanceTo((PastryOverlayID) found.getOverlayID())).compareTo(key.distanceTo((PastryOverlayID) this.node.getOverlayID())) < 0) {
            return found;
        }
        return null;
    }

    /**
     * Returns all the known peers of the routing table.
     *
     * @return all the known peers of the routing table
     */
    public List<PastryOverlayContact> getContacts() {
        // A new list on every call, so callers may modify it freely. Duplicates are filtered with
        // equals.
        List<PastryOverlayContact> back = new ArrayList<PastryOverlayContact>();

        for (int i = 0; i < this.rows; i++) {
            for (byte j = 0; j < this.cols; j++) {
                if (null != rt[i][j]) {
                    if (!back.contains(rt[i][j])) {
                        back.add(rt[i][j]);
                    }
                }
            }
        }
        return back;
    }

    /**
     * Counts occupied slots without the equals-based de-duplication that getContacts applies.
     */
    public int getNumberOfContacts() {
        int counter = 0;
        for (int i = 0; i < this.rows; i++) {
            for (byte j = 0; j < this.cols; j++) {
                if (null != rt[i][j]) {
                    counter++;
                }
            }
        }
        return counter;
    }

    public void clearContacts() {
        for (int i = 0; i < this.rows; i++) {
            for (byte j = 0; j < this.cols; j++) {
                rt[i][j] = null;
            }
        }
    }
}
