package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

/**
 * HierarchicalKademliaConfig contains all parameters used in the Kademlia network.
 * <p>
 */
public class HierarchicalKademliaConfig {

    /** 1 millisecond time unit, used in simulator */
    public static long TIME_MILLISECOND = 1;

    /** 1 second time unit, used in simulator */
    public static long TIME_SECOND = 1000 * TIME_MILLISECOND;

    /** 1 minute time unit, used in simulator */
    public static long TIME_MINUTE = 60 * TIME_SECOND;

    /** 1 hour time unit, used in simulator */
    public static long TIME_HOUR = 60 * TIME_MINUTE;

    /** bit-width of the used ID space ((2^ID_LENGTH)-keyspace) */
    public static int ID_LENGTH = 32;

    /** bucket size */
    public static int BUCKET_SIZE = 20;

    /**
     * this parameter is used to define the number of items fetched by a
     * lookup at the beginning of a lookup.
     */
    public static int CONCURRENCY = 1;

    /**
     * The number of nodes kept in the additional replacement cache.
     */
    public static int REPLACEMENT_CACHE_SIZE = 2;

    /**
     * The republishing algorithm republishes hash entries to the network
     * according to this parameter. After this time has passed since the
     * last republication of an entry, the entry will be republished again.
     */
    public static long REPUBLISH_INTERVAL = TIME_HOUR;

    /**
     * Stale counter threshold for contacts in the buckets.
     */
    public static int STALE_COUNTER = 5;

    /**
     * The maximum number of join attempts by the bootstrapping algorithm before
     * the node leaves a network.
     */
    public static int MAX_JOIN_ATTEMPTS = 3;

    /**
     * The timeout of lookup messages.
     */
    public static long LOOKUP_MESSAGE_TIMEOUT  = 1 * TIME_SECOND;

    /**
     * The timeout for one node lookup. If this time has passed without finishing
     * the lookup process, the lookup will return.
     */
    public static long LOOKUP_OPERATION_TIMEOUT  = 15 * TIME_SECOND;

    /**
     * The timeout of lookup messages sent to obtain the list of closest nodes
     * for the bootstrapping process (join messages).
     */
    public static final long JOIN_MESSAGE_TIMEOUT = TIME_SECOND;

    /**
     * The timeout for one join operation.
     */
    public static final long JOIN_OPERATION_TIMEOUT = TIME_SECOND * 5;

    /**
     * The p2psim time after which contacts contained in buckets should be
     * refreshed.
     */
    public static final long CONTACT_REFRESH_TIME = 10 *  TIME_MINUTE;
}
