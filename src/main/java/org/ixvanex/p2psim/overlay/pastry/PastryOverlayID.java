package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;

/**
 * 
 *	The Class PastryOverlayID, models IDs used by the Pastry Protocol.
 */
public class PastryOverlayID implements OverlayID {

	/** The ID. */
	private byte[] id;
	
	/** The ID as a big integer. */
	private BigInteger idB;
   
	/** Instantiates a new Pastry Overlay ID.
	 * 
	 * @param id the id
	 */
	public PastryOverlayID(BigInteger id) {
            this.idB = id;
            // One digit spans 2^DIGIT_LENGTH values; with 4-bit digits the divisor is 16.
            BigInteger max = BigInteger.ONE.shiftLeft(PastryConfig.DIGIT_LENGTH);
            this.id = new byte[PastryConfig.ID_LENGTH_DIGIT];
            for (byte i = 0; i < PastryConfig.ID_LENGTH_DIGIT; i++) {
                    // Digits are filled from the end, so id[0] holds the most significant digit.
                    // With 4-bit digits and eight of them, 0x1234 becomes {0,0,0,0,1,2,3,4}.
                    // Digits beyond ID_LENGTH_DIGIT are dropped from the array but stay in idB.
                    this.id[PastryConfig.ID_LENGTH_DIGIT - i - 1] = (byte)(id.remainder(max)).intValue();
                    id = id.divide(max);
            }
	}
	
	public BigInteger getValue() {
		return idB;
	}

	/* (non-Javadoc)
	 * @see de.dortario.kom.p2psim.api.overlay.OverlayID#getUniqueValue()
	 */
	@Override
	public Object getUniqueValue() {
		// This returns the internal array itself; writing into it changes the digits but not idB.
		return id;
	}
	
	/**
	 * Gets the ID.
	 * 
	 * @return id
	 */
	public byte[] getBytes() {
		return id;	
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(OverlayID o) {
		PastryOverlayID id = (PastryOverlayID)o;
		// Comparison, equality and hash all use idB, never the digit array.
		return idB.compareTo(id.idB);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		PastryOverlayID id = (PastryOverlayID)o;
		return idB.equals(id.idB);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 71 * hash + (this.idB != null ? this.idB.hashCode() : 0);
		return hash;
	}

	/**
	 * Distance between this id and another id.
	 * 
	 * @param id an overlay id.
	 * @return distance between this ID and another ID
	 */
	public BigInteger distanceTo(PastryOverlayID id) {
		// No wraparound: with 4-bit digits and eight of them, ids 1 and 2^32-1 are 2^32-2 apart,
		// not 2.
		return idB.subtract(id.idB).abs();
	}

	/**
	 * Gets the shared prefix length of this ID and another ID.
	 * 
	 * @param id an overlay id.
	 * @return shared prefix length
	 */
	public byte getSharedPrefixLength(PastryOverlayID id) {
		// This counts equal leading digits from the most significant one; identical ids give
		// ID_LENGTH_DIGIT.
		byte length = 0;
		for (byte i = 0; i < PastryConfig.ID_LENGTH_DIGIT; i++) {
			if(this.id[i] != id.id[i]) {
				return length;
			} else {
				length += 1;
			}
		}
		return length;
	}

	/**
	 * Gets the quarter, the top two bits of the most
	 * significant digit. Key space is divided into quarters.
	 * 
	 * @return quarter
	 */
	public byte getQuarter() {
		// This shifts away all but the top two bits of the first digit. With 4-bit digits, a top
		// digit of 0xB (1011) gives quarter 2.
		return (byte)(id[0] >> (PastryConfig.DIGIT_LENGTH - 2));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the first eight digits are printed, so ID_LENGTH_DIGIT must be at least 8 or this
		// throws ArrayIndexOutOfBoundsException.
		return String.format("%X%x%x%x%x%x%x%x", id[0], id[1], id[2], id[3], id[4], id[5], id[6], id[7]);
	}

}
