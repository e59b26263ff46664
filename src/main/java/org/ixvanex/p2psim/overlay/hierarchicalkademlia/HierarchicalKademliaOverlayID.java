/*
 * Represents an overlay ID split into a prefix part and a suffix part, each a BigInteger. getID()
 * joins them into one number by shifting the prefix left by ID_LENGTH bits and OR-ing in the
 * suffix, and ordering, equality and the byte form all use that joined value. Separate XOR
 * distances over the prefix or the suffix alone let callers measure closeness within one level of
 * the hierarchy.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;

public class HierarchicalKademliaOverlayID implements OverlayID {

    private BigInteger prefixID;
    private BigInteger suffixID;

    public HierarchicalKademliaOverlayID(Integer prefixID, Integer suffixID) {
        // Integers become BigIntegers through their decimal text.
        this.prefixID = new BigInteger(prefixID.toString());
        this.suffixID = new BigInteger(suffixID.toString());
    }

    public HierarchicalKademliaOverlayID(String prefixID, String suffixID) {
        // Both strings are parsed as decimal; non-numeric text throws NumberFormatException.
        this.prefixID = new BigInteger(prefixID);
        this.suffixID = new BigInteger(suffixID);
    }

    public HierarchicalKademliaOverlayID(BigInteger prefixID, BigInteger suffixID) {
        this.prefixID = prefixID;
        this.suffixID = suffixID;
    }

    public BigInteger getID() {
        // A null part counts as 0, so either part may be missing.
        BigInteger id = null != this.prefixID ? this.prefixID : new BigInteger("0");
        id = id.shiftLeft(HierarchicalKademliaConfig.ID_LENGTH);
        // For prefix 3 and suffix 5 this yields 3·2^ID_LENGTH + 5, as long as the suffix is below
        // 2^ID_LENGTH.
        id = id.or(null != this.suffixID ? this.suffixID : new BigInteger("0"));
        return id;
    }

    public BigInteger getIDPrefix() {
        return this.prefixID;
    }

    public BigInteger getIDSuffix() {
        return this.suffixID;
    }

    public int compareTo(OverlayID arg) {
        if (null == arg) {
            return 1; // this is larger than null
        }
        // An ID of another class always ranks below this one, as null does.
        if (arg.getClass() != this.getClass()) {
            // could also throw a class-cast exception
            return 1; // "this" > "arg"
        }
        // with the class cast check all cast exceptions are out of the way
        HierarchicalKademliaOverlayID argOverlayID = (HierarchicalKademliaOverlayID) arg;
        return this.getID().compareTo(argOverlayID.getID());
    }

    @Override
    public boolean equals(Object arg) {
        // self check
        if (this == arg) {
            return true;
        }
        // null check
        if (null == arg) {
            return false;
        }
        // type check and cast
        if (getClass() != arg.getClass()) {
            return false;
        }
        HierarchicalKademliaOverlayID argOverlayID = (HierarchicalKademliaOverlayID) arg;
        // Equality uses the joined value, so IDs whose parts combine to the same number are equal.
        return this.getID().equals(argOverlayID.getID());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + (this.prefixID != null ? this.prefixID.hashCode() : 0);
        hash = 41 * hash + (this.suffixID != null ? this.suffixID.hashCode() : 0);
        return hash;
    }

    public Object getUniqueValue() {
        return null;
    }

    public byte[] getBytes() {
        // Big-endian two's-complement bytes of the joined value, as BigInteger.toByteArray gives
        // them.
        return getID().toByteArray();
    }

    public static String toBinary(BigInteger arg) {
        if (null == arg) {
            // Null input yields an empty string.
            return new String();
        }
        String str = arg.toString(2);
        StringBuffer sb = new StringBuffer(HierarchicalKademliaConfig.ID_LENGTH);
        // Left-pads with zeros to ID_LENGTH digits; 5 gives "101" preceded by ID_LENGTH minus 3
        // zeros. Longer strings are kept whole, not cut.
        for (int idx = 0; idx < HierarchicalKademliaConfig.ID_LENGTH - str.length(); idx++) {
            sb.append('0');
        }
        sb.append(str);
        return sb.toString();
    }

    @Override
    public String toString() {
        // Parts print in uppercase hex, so prefix 255 and suffix 10 give "[FF:A]".
        return "[" + this.prefixID.toString(16).toUpperCase()
                + ":" + this.suffixID.toString(16).toUpperCase() + "]";
    }

    public BigInteger prefixDistance(HierarchicalKademliaOverlayID id) {
        // XOR distance over prefixes alone; prefixes 6 and 3 give 5.
        return this.prefixID.xor(id.prefixID);
    }

    public BigInteger suffixDistance(HierarchicalKademliaOverlayID id) {
        // Same XOR distance over suffixes, ignoring the prefixes.
        return this.suffixID.xor(id.suffixID);
    }

}
