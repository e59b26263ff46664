package org.ixvanex.p2psim.overlay.mpastry;

/**
 * Configuration class. Contains several constant fields which
 * affect the behavior of the protocol
 * 
 * 
 */

public class MPastryConfig {
	
	/** Number of bits in the hash ID */
	public static int ID_LENGTH_BIT = 128;
	
	/** Number of bits for the prefix */
	public static byte ID_PREFIX_LENGTH_BIT = 2;
	
	/** Number of bits for the suffix */
	public static byte ID_SUFFIX_LENGTH_BIT = 126;
	
	/** Number of digits in the ID */
	public static byte ID_LENGTH_DIGIT = 32;
	
	/** Number of bits in each digit */
	public static byte DIGIT_LENGTH = 4;
	
	/** Port on which Pastry listens */
	public static short PASTRY_PORT = 8000;
	
	/** Number of contact in the leaf set */
	public static byte LEAF_SET_SIZE = 16;
	
	/** Number of identifiers **/
	public static byte LOCAL_IDS = 4;
	
	/** Timeout of an operation */
	public static long OPERATION_TIMEOUT = 10 * 1000;
	
	/** Timeout of a message */
	public static long MESSAGE_TIMEOUT = 1000;
	
	/** Maximum number of attempts */
	public static byte MAX_ATTEMPTS = 5;
}
