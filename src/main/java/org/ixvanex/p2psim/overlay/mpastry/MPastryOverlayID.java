/*
 * Holds an overlay identifier both as a BigInteger and as ID_LENGTH_DIGIT digits of DIGIT_LENGTH
 * bits each. Comparison, equality, hashing and distance use the number, while shared-prefix length
 * uses the digit array.
 */
package org.ixvanex.p2psim.overlay.mpastry;

import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;

public class MPastryOverlayID implements OverlayID {

	/** One digit per byte, most significant digit first */
	private byte[] id;
	private BigInteger idB;
	
	/**
	 * Splits the value by repeated division, filling the array from its last slot, so the most
	 * significant digit lands at index 0; with 4-bit digits and two digits, 26 becomes {1, 10}.
	 * Bits above the last digit are left out of the array but kept in idB.
	 */
	public MPastryOverlayID(BigInteger id){
		idB = id;

		BigInteger maxDigit = BigInteger.valueOf(1).shiftLeft(MPastryConfig.DIGIT_LENGTH);
		
		this.id = new byte[MPastryConfig.ID_LENGTH_DIGIT];
		
		for(byte i=0; i<MPastryConfig.ID_LENGTH_DIGIT; i++){
			this.id[MPastryConfig.ID_LENGTH_DIGIT-i-1] = (byte) id.remainder(maxDigit).intValue();
			id = id.divide(maxDigit);
		}
	}
	
	public BigInteger getValue() {
		return idB;
	}

	public Object getUniqueValue() {
		return id;
	}

	public byte[] getBytes() {
		return id;
	}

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
	 * Plain absolute difference of the two numbers, with no wrap-around.
	 */
	public BigInteger distanceTo(MPastryOverlayID overlayId){
		return idB.subtract(overlayId.idB).abs();
	}

	/**
	 * Counts equal leading digits: {1,10,3} against {1,10,7} gives 2, and identical IDs give
	 * ID_LENGTH_DIGIT.
	 */
	public byte getSharedPrefixLength(MPastryOverlayID overlayId) {
		
		byte length = 0;
		for(byte i=0; i<MPastryConfig.ID_LENGTH_DIGIT; i++){
			if(id[i] != overlayId.id[i]){
				return length;
			}
			length++;
		}
		
		return length;
	}

	@Override
	public String toString() {
		return String.format("%X%x%x%x%x%x%x%x", id[0],id[1],id[2],id[3],id[4],id[5],id[6],id[7]);
	}

}
