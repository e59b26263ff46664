/*
 * Shared simulation constants: time units expressed in milliseconds, the group count that sizes
 * every per-group array, and the reject and retry limits.
 */
package org.ixvanex.p2psim.overlay.mscribe;

public class MScribeConfig {
    public static long TIME_MILLISECOND = 1L;
    public static long TIME_SECOND = 1000L*TIME_MILLISECOND;
    public static long TIME_MINUTE = 60L*TIME_SECOND;
    public static long TIME_HOUR = 60L*TIME_MINUTE;
    
    
    public static byte MULTICAST_GROUPS = 3;

    public static int MAX_REJECT = 5;
    public static int MAX_RETRY = 5;
}
