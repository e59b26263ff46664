package org.ixvanex.p2psim.overlay.mpastry2;

/**
 * The configuration file used for the multi-DHT Pastry prototype.
 * <p>
 * 	&nbsp;
 *  Standard Parameters of a Pastry Ring
 *  ---------------------------------------------
 *   - Length of an ID in bits
 *   - Digit length in bits
 *   - Size of the leaf set
 *   - Length of node IDs in number of digits
 * </p>
 * <p>
 * 	&nbsp;
 *  Custom Parameters
 * ----------------------------------------------
 *   - Amount of local DHTs on the ring
 *   - Length of the prefix and suffix of node IDs in bits
 * </p>
 * <p>
 * 	&nbsp;
 *  Network functionality - Custom Parameters
 * ----------------------------------------------
 *   - Pastry-dedicated port
 *   - Max time before dropping a pending message from the overlay container
 *   - Max time before dropping a pending message from the network
 *   - Max amount of retries to send a given message
 * </p>
 * 
 */
public class MPastryConfig {

	/**
	 * Length of an ID in bits
	 */
	public static int ID_LENGTH_BIT = 128;
	/**
	 * Length of a prefixed ID in bits
	 */
	public static byte ID_PREFIX_LENGTH_BIT = 2;
	/**
	 * Length of a suffixed ID in bits
	 */
	public static byte ID_SUFFIX_LENGTH_BIT = 126;
	/**
	 * Length of an ID in digits
	 */
	public static byte ID_LENGTH_DIGIT = 32;
	/**
	 * Length of a digit in bits
	 */
	public static byte DIGIT_LENGTH = 4;
	
	
	/**
	 * Held as a short, so ports above 32767 do not fit.
	 */
	public static short PASTRY_PORT = 8000;
	/**
	 * Size of leaf set
	 */
	public static byte LEAF_SET_SIZE = 16;
	
	/**
	 * Also the number of quarter buckets in each leaf set. Every getQuarter() value must be below
	 * this, or indexing rtQuarter fails.
	 */
	public static byte LOCAL_IDS = 4;

	/**
	 * Max milliseconds before dropping a pending message from the overlay container
	 */
	public static long OPERATION_TIMEOUT = 10000;
	
	/**
	 * Max milliseconds before dropping a pending message from the network
	 */
	public static long MESSAGE_TIMEOUT = 1000;
	
	/**
	 * Max amount of retries to send a given message
	 */
	public static byte MAX_ATTEMPTS = 5;
}
