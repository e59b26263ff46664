package org.ixvanex.p2psim.overlay.mpastry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the routing table data structure and utility functions for addition, removal,
 * and lookup of nodes in the table.
 * 
 */
public class MPastryRoutingTable {

    private MPastryOverlayNode node;
    /**
     * routing table
     */
    private MPastryOverlayContact[][] rt;
    /**
     * routing table dimensions
     */
    private int rows;
    private byte cols;

    public MPastryRoutingTable(MPastryOverlayNode node) {
        this.node = node;
        
        // Row 0 is shared by all local ids. For each shared prefix length p from 1 to
        // ID_LENGTH_DIGIT-1 there is one row per local id, at (p-1)*LOCAL_IDS + id + 1. With
        // LOCAL_IDS 4, p = 2 and id 3 this is row 8.
        rows = (MPastryConfig.ID_LENGTH_DIGIT - 1) * MPastryConfig.LOCAL_IDS + 1;
        // Because of the byte cast, cols stays positive only for DIGIT_LENGTH up to 6.
        cols = (byte) (1 << MPastryConfig.DIGIT_LENGTH);
        rt = new MPastryOverlayContact[rows][cols];
    }

    /**
     * adds a contact to the routing table
     * 
     * @param contact
     */
    public void addContact(MPastryOverlayContact contact) {

        int row = 0;
        
        for(byte id = 0; id < MPastryConfig.LOCAL_IDS; ++id) {
        
            row = node.getOverlayID(id).getSharedPrefixLength(contact.getOverlayID());

            // A full match with this local id has no row and is skipped.
            if (row >= MPastryConfig.ID_LENGTH_DIGIT)
                continue;

            // The getBytes entry at the prefix length is the column, so it must lie in [0, cols).
            byte col = contact.getOverlayID().getBytes()[row];
            // (p*4)-3+id equals (p-1)*4+id+1, which is the row lookup computes when LOCAL_IDS is
            // 4.
            if (row > 0)
                row = (row * 4) - 3 + id;

            if (null == rt[row][col])
                rt[row][col] = contact;
            else {
                /*
                 * check which of the two contacts has a smaller distance in regard to
                 * the current one. If the new one is closer, then replace
                 */
                BigInteger distOld = node.getOverlayContact(id).distanceTo(rt[row][col]);
                BigInteger distNew = node.getOverlayContact(id).distanceTo(contact);

                // The contact is placed once per local id, in that id's row. It replaces an
                // occupant only if strictly closer to that local id, so a tie keeps the old
                // contact.
                if (distNew.compareTo(distOld) < 0)
                    rt[row][col] = contact;
            }
        }
    }

    /**
     * removes a contact from the table
     * 
     * @param oid
     */
    public void removeContact(MPastryOverlayID oid) {
        int row = 0;
        
        for(byte id = 0; id < MPastryConfig.LOCAL_IDS; ++id) {
            row = node.getOverlayID(id).getSharedPrefixLength(oid);

            if (row >= MPastryConfig.ID_LENGTH_DIGIT)
                continue;

            byte col = oid.getBytes()[row];

            if (row > 0)
                row = (row * 4) - 3 + id;

            // A slot is cleared only if it holds exactly this id. A different contact in the same
            // slot is left alone.
            if (null != rt[row][col] &&
                    oid.compareTo(rt[row][col].getOverlayID()) == 0) {
                rt[row][col] = null;
            }
        }
    }

    /**
     * retrieves the contact with id oid from the routing table
     * 
     * @param oid
     * @return
     */
    public MPastryOverlayContact getContact(MPastryOverlayID oid) {

        int row = 0;
        
        for(byte id = 0; id < MPastryConfig.LOCAL_IDS; ++id) {
            row = node.getOverlayID(id).getSharedPrefixLength(oid);

            // An id equal to this local id has no row, as in addContact.
            if (row >= MPastryConfig.ID_LENGTH_DIGIT)
                continue;

            byte col = oid.getBytes()[row];

            if (row > 0)
                row = (row * 4) - 3 + id;

            // The mapped row is checked against the table size before any cell is read.
            if (row < rows) {
                if (null != rt[row][col] &&
                        oid.compareTo(rt[row][col].getOverlayID()) == 0) {
                    return rt[row][col];
                }
            }
        }

        return null;
    }

    /**
     * retrieves the contacts contact which has the smallest distance to the key.
     * 
     * @param key
     * @return
     */
    public MPastryOverlayContact lookupAny(MPastryOverlayID key) {

        BigInteger dist;
        BigInteger distOld = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        MPastryOverlayContact contact = null;

        /* find the occupied position with the smallest distance to the key */
        for (int row = 0; row < rows; ++row) {

            for (byte col = 0; col < cols; ++col) {

                if (null == rt[row][col]) {
                    continue;
                }
                dist = key.distanceTo(rt[row][col].getOverlayID());
                
                // The comparison is strict, so on equal distances the first cell in row-major
                // order wins. The result is null when the table is empty.
                if (dist.compareTo(distOld) < 0) {
                    distOld = dist;
                    contact = rt[row][col];
                }
            }
        }

        return contact;
    }
    
    /**
     * performs a lookup to the key.
     * 
     * @param key
     * @return
     */
    public MPastryOverlayContact lookup(MPastryOverlayID key, byte idIndex) {

        int row;
        row = key.getSharedPrefixLength(node.getOverlayID(idIndex));

        if (row >= MPastryConfig.ID_LENGTH_DIGIT) {
            return null;
        }

        byte col = key.getBytes()[row];

        if (row == 0) {
            row = 0;
        } else {
            // This uses the same row layout as the constructor, so only entries kept for idIndex
            // are consulted.
            row = ((row - 1) * MPastryConfig.LOCAL_IDS) + idIndex + 1;
        }

        MPastryOverlayContact contact = rt[row][col];
        if( contact == null ) {
            return null;
        }
        
        /*
         * 
         * If the found contact is closer to the key than the node itself,
         * use it. Otherwise make no routing suggestion, because the node is
         * the closest to the key.
         * 
         * Though, it the suggested contact has actually failed and this actually results 
         * in us being the most suitable (i.e. closest) contact, then we make a mistake.
         * TODO: Recheck suggestion here
         */
        if( key.distanceTo(contact.getOverlayID()).compareTo(key.distanceTo(node.getOverlayID(idIndex))) < 0 ) {
            return contact;
        }
        
        return null;
    }

    public List<MPastryOverlayContact> getContacts() {
        List<MPastryOverlayContact> result = new ArrayList<MPastryOverlayContact>();

        for (int row = 0; row < rows; ++row)
            for (byte col = 0; col < cols; ++col)
                if (null != rt[row][col] && !result.contains(rt[row][col]))
                    result.add(rt[row][col]);

        return result;
    }

    /**
     * This counts occupied cells, so a contact held for several local ids is counted several
     * times.
     */
    public int getNumberOfContacts(){

        int number = 0;

        for (int row = 0; row < rows; ++row){
            for (byte col = 0; col < cols; ++col){
                if (null != rt[row][col])
                    number++;
            }
        }

        return number;
    }

    public void clearContacts(){
        for (int row = 0; row < rows; ++row)
            for (byte col = 0; col < cols; ++col)
                rt[row][col] = null;

    }
}
