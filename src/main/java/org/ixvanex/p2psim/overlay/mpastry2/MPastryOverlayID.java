/*
 * Holds an overlay ID both as a BigInteger and as an array of ID_LENGTH_DIGIT digits, each
 * DIGIT_LENGTH bits wide and most significant first. Ordering, equality, hashing and distance use
 * the number; prefix length, quarter and toString use the digit array.
 */
package org.ixvanex.p2psim.overlay.mpastry2;

import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;

public class MPastryOverlayID implements OverlayID {

    private byte[] id;
    private BigInteger idB;

    /**
     * The digits are filled from the last index backwards by repeated remainder and division. For
     * example, with 4-bit digits and two digits, 0x3A gives id[1]=10 and id[0]=3. Bits above the
     * digit range are lost from the array but are kept in idB.
     */
    public MPastryOverlayID(BigInteger id) {
        idB = id;
        //split the value into digits, most significant first
        BigInteger maxDigit = BigInteger.ONE.shiftLeft(MPastryConfig.DIGIT_LENGTH);
        this.id = new byte[MPastryConfig.ID_LENGTH_DIGIT];
        for (byte i = 0; i < MPastryConfig.ID_LENGTH_DIGIT; i++) {
            this.id[MPastryConfig.ID_LENGTH_DIGIT - i - 1] = (byte) id.remainder(maxDigit).intValue();
            id = id.divide(maxDigit);
        }
    }

    public BigInteger getValue() {
        return idB;
    }

    @Override
    public Object getUniqueValue() {
        return id;
    }

    @Override
    public byte[] getBytes() {
        return id;
    }

    @Override
    public int compareTo(OverlayID o) {
        MPastryOverlayID overlayId = (MPastryOverlayID) o;
        return idB.compareTo(overlayId.idB);
    }

    @Override
    public boolean equals(Object o) {
        MPastryOverlayID overlayId = (MPastryOverlayID) o;
        return idB.equals(overlayId.idB);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + (this.idB != null ? this.idB.hashCode() : 0);
        return hash;
    }

    /**
     * The distance is the plain absolute difference with no wrap-around: IDs 5 and 12 are 7 apart.
     */
    public BigInteger distanceTo(MPastryOverlayID overlayId) {
        return idB.subtract(overlayId.idB).abs();
    }

    /**
     * Counts the equal leading digits up to ID_LENGTH_DIGIT. For example, digits 3,A,1 against
     * 3,A,7 give 2.
     */
    public byte getSharedPrefixLength(MPastryOverlayID overlayId) {
        byte length = 0;
        for (byte i = 0; i < MPastryConfig.ID_LENGTH_DIGIT; i++) {
            if (id[i] != overlayId.id[i]) return length;
            length++;
        }
        return length;
    }

    /**
     * Subtraction binds tighter than the shift, so the digit is shifted by DIGIT_LENGTH-2. With
     * 4-bit digits, 0xB (1011) gives 2.
     */
    public byte getQuarter() {
        //two most significant bits of the first digit
        return (byte) (id[0] >> MPastryConfig.DIGIT_LENGTH - 2);
    }

    /**
     * Prints the first eight digits in hex with no padding, the first in upper case.
     */
    @Override
    public String toString() {
        return String.format("%X%x%x%x%x%x%x%x", id[0], id[1], id[2],
                id[3], id[4], id[5], id[6], id[7]);
    }
}
