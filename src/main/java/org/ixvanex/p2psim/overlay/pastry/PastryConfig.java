package org.ixvanex.p2psim.overlay.pastry;

/**
 * ID_LENGTH_DIGIT times DIGIT_LENGTH must equal ID_LENGTH_BIT: 32 × 4 = 128. These are mutable
 * statics, not constants.
 */
public class PastryConfig {
	/** Pastry ID length in bits */
	public static int ID_LENGTH_BIT = 128;

	/** Pastry ID length in digits */
	public static byte ID_LENGTH_DIGIT = 32;

	/** Digit length in bits */
	public static byte DIGIT_LENGTH = 4;

	/** Port with which to bind the transport layer */
	public static short PASTRY_PORT = 8000;

	/** Pastry leaf set size */
	public static byte LEAF_SET_SIZE = 16;

	/** Operation timeout */
	public static long OPERATION_TIMEOUT = 10000;

	/** Message timeout */
	public static long MESSAGE_TIMEOUT = 1000;
	
	/** Maximum message delivery attempts */
	public static byte MAX_ATTEMPTS = 5;
}
