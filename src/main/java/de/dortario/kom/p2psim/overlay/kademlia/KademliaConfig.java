package de.dortario.kom.p2psim.overlay.kademlia;

/**
 * Kademlia parameters. Times are in milliseconds.
 */
public class KademliaConfig {

	/** Bits of an id, and so the number of buckets. */
	public static int ID_LENGTH = 32;

	/** Contacts per bucket, and how many closest contacts a lookup or store uses. */
	public static int K = 20;

	/** Lookup requests in flight at once. */
	public static int ALPHA = 3;

	public static long LOOKUP_MESSAGE_TIMEOUT = 1000;

	public static long LOOKUP_OPERATION_TIMEOUT = 15000;

	public static long JOIN_MESSAGE_TIMEOUT = 1000;

	public static int MAX_JOIN_ATTEMPTS = 3;

	/** A bucket not looked up for this long is due for a refresh. */
	public static long REFRESH_INTERVAL = 3600000;
}
