/*
 * Shared constants: time units in milliseconds, three multicast groups, and limits of five rejects
 * and five join retries.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

public class MScribeConfig {

    public static long TIME_MILLISECOND = 1;
    public static long TIME_SECOND = 1000 * TIME_MILLISECOND;
    public static long TIME_MINUTE = 60 * TIME_SECOND;
    public static long TIME_HOUR = 60 * TIME_MINUTE;

    public static byte MULTICAST_GROUPS = 3;

    public static int MAX_REJECT = 5;
    public static int MAX_RETRY = 5;
}
