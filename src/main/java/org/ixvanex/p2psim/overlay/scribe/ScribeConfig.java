/*
 * Holds the shared, mutable Scribe settings read as static fields, such as the group count that
 * sizes per-group arrays and the switches choosing join handling.
 */
package org.ixvanex.p2psim.overlay.scribe;

public class ScribeConfig {

	// time definitions in milliseconds
	public static long TIME_MILLISECOND = 1;
	/**
	 * Times are in milliseconds: a second is 1000, a minute 60000, an hour 3600000.
	 */
	public static long TIME_SECOND = TIME_MILLISECOND * 1000;
	public static long TIME_MINUTE = TIME_SECOND * 60;
	public static long TIME_HOUR = TIME_MINUTE * 60;
	
	
	public static byte MULTICAST_GROUPS = 3;
	
	public static int MAX_REJECT = 0;
	public static int MAX_RETRY = 0;
	
	public static boolean SCRIBE_RESOURCE_CHECK = false;
	public static boolean SCRIBE_NEGATIVE_ADVERTISMENT = false;
	public static int SCRIBE_RESOURCE = 10000;
	public static boolean SCRIBE_RESOURCE_UNIFORM = false;
}
