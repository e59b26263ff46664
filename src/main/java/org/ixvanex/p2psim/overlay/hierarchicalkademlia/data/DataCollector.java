/*
 * Gathers events reported by overlay nodes into process-wide static counters and min, max and sum
 * statistics, then writes a text report and one CSV row per run. CollectInit opens the .log, .csv
 * and .vrb streams and zeroes the statistics, and SetInputData stores the run parameters. Nodes
 * then report events through CollectData, which stamps each one with the scheduler's current time
 * and passes it to computeStatistics. When verbose is on, the event also goes to the .vrb trace
 * and an in-memory list. At the end, displayStatistics folds the per-node routing reports into
 * aggregates and prints every figure, so both setup calls must come first.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayContact;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;

/**
 * Every member is static, so each counter, stream and map below is shared by all callers in the
 * process; no method here is synchronized.
 */
public class DataCollector {

        /**
         * computeStatistics counts each SUCCESS and FAIL kind. It reads contact lists and a
         * duration from the STORE, NODE_LOOKUP and VALUE_LOOKUP STATS kinds, and a per-node
         * routing report from ROUTING_TREE_STATS. No payload of the JOIN kinds is read.
         */
        public enum DataType {
                OPERATION_JOIN_SUCCESS,
                OPERATION_JOIN_FAIL,
                OPERATION_NODE_LOOKUP_SUCCESS,
                OPERATION_NODE_LOOKUP_FAIL,
                OPERATION_NODE_LOOKUP_STATS,
                OPERATION_VALUE_LOOKUP_SUCCESS,
                OPERATION_VALUE_LOOKUP_FAIL,
                OPERATION_VALUE_LOOKUP_STATS,
                OPERATION_STORE_SUCCESS,
                OPERATION_STORE_FAIL,
                OPERATION_STORE_STATS,
                ROUTING_TREE_STATS
        };

        /**
         * One node's routing report as read from a ROUTING_TREE_STATS entry;
         * computeRoutingEntriesStatistics later combines these across nodes by reading the public
         * fields directly.
         */
        public static class RoutingEntriesStat {
                public int routingEntriesMin;
                public int routingEntriesMax;
                public double routingEntriesAverage;
                /**
                 * Takes min before max, while the routing reader finds max in value slot 2 and min
                 * in slot 3, so it passes them in swapped order to fit this signature.
                 */
                public RoutingEntriesStat(int min, int max, double average) {
                        routingEntriesMin = min;
                        routingEntriesMax = max;
                        routingEntriesAverage = average;
                }
        }

        /**
         * Set by the first CollectInit that opens all three streams; after that every CollectInit
         * returns at once.
         */
        private static boolean init = false;
        /**
         * When true, recordData also writes each entry to the .vrb stream and keeps it in entries;
         * statistics are gathered either way.
         */
        private static boolean verbose = false;

        /**
         * Receives the human-readable report from displayStatistics; its .log file is truncated
         * when opened.
         */
        private static PrintStream log = null;
        /**
         * Receives one comma-separated row per displayStatistics call; the .csv file is opened in
         * append mode, so rows from earlier runs stay in it.
         */
        private static PrintStream file = null;
        /**
         * Per-event trace written by saveLog; its .vrb file is truncated when opened.
         */
        private static PrintStream verb = null;
        /**
         * Built once, by the first CollectInit with a non-null file name, and handed out by
         * getInput.
         */
        private static DataInput input = null;

        /**
         * The success and fail counters grow only for entries at or after the transient cutoff.
         * Each total is recomputed as success plus fail at the end of every computeStatistics call
         * that passes the cutoff.
         */
        private static int numOpJoin;
        private static int numOpJoinSuccess;
        private static int numOpJoinFail;

        private static int numOpNodeLookup;
        private static int numOpNodeLookupSuccess;
        private static int numOpNodeLookupFail;

        private static int numOpValueLookup;
        private static int numOpValueLookupSuccess;
        private static int numOpValueLookupFail;

        private static int numOpStore;
        private static int numOpStoreSuccess;
        private static int numOpStoreFail;

        /**
         * Hop figures pooled across all three STATS kinds. Every min/max pair starts at the
         * Integer sentinels set by initStatistics, and the getters turn a value still at its
         * sentinel into 0, so an empty category reports 0.
         */
        private static int numHopsMin;
        private static int numHopsMax;
        private static int numHopsSum;
        private static int numHopsNum;

        private static int numHopsStoreMin;
        private static int numHopsStoreMax;
        private static int numHopsStoreSum;
        private static int numHopsStoreNum;

        private static int numHopsNodeLookupMin;
        private static int numHopsNodeLookupMax;
        private static int numHopsNodeLookupSum;
        private static int numHopsNodeLookupNum;

        /**
         * Super and cluster hop figures are kept apart from the combined ones. For node lookups,
         * the count grows only when the matching list is non-empty, so the average is taken per
         * lookup that used that level.
         */
        private static int numHopsSuperNodeLookupMin;
        private static int numHopsSuperNodeLookupMax;
        private static int numHopsSuperNodeLookupSum;
        private static int numHopsSuperNodeLookupNum;

        private static int numHopsClusterNodeLookupMin;
        private static int numHopsClusterNodeLookupMax;
        private static int numHopsClusterNodeLookupSum;
        private static int numHopsClusterNodeLookupNum;

        private static int numHopsValueLookupMin;
        private static int numHopsValueLookupMax;
        private static int numHopsValueLookupSum;
        private static int numHopsValueLookupNum;

        private static int numHopsSuperValueLookupMin;
        private static int numHopsSuperValueLookupMax;
        private static int numHopsSuperValueLookupSum;
        private static int numHopsSuperValueLookupNum;

        private static int numHopsClusterValueLookupMin;
        private static int numHopsClusterValueLookupMax;
        private static int numHopsClusterValueLookupSum;
        private static int numHopsClusterValueLookupNum;

        /**
         * Durations are long and summed from the Long read out of each STATS entry, and the report
         * labels them milliseconds. Their min/max sentinels are Integer bounds widened to long,
         * which the duration getters test against.
         */
        private static long durationMin;
        private static long durationMax;
        private static long durationSum;
        private static long durationNum;

        private static long durationStoreMin;
        private static long durationStoreMax;
        private static long durationStoreSum;
        private static long durationStoreNum;

        private static long durationNodeLookupMin;
        private static long durationNodeLookupMax;
        private static long durationNodeLookupSum;
        private static long durationNodeLookupNum;

        private static long durationValueLookupMin;
        private static long durationValueLookupMax;
        private static long durationValueLookupSum;
        private static long durationValueLookupNum;

        /**
         * Cross-node routing aggregates, filled only by computeRoutingEntriesStatistics; before it
         * runs they hold the default 0.
         */
        private static int routingEntriesMin;
        private static int routingEntriesMax;
        private static double routingEntriesAvg;

        private static int routingEntriesType0Min;
        private static int routingEntriesType0Max;
        private static double routingEntriesType0Avg;

        private static int routingEntriesType1Min;
        private static int routingEntriesType1Max;
        private static double routingEntriesType1Avg;
        /**
         * Latest routing report per overlay ID, for report types 0 and 1. A later report from the
         * same ID replaces the earlier one, and initStatistics creates these maps but never clears
         * them.
         */
        private static Map<HierarchicalKademliaOverlayID, RoutingEntriesStat> routingEntriesType0;
        private static Map<HierarchicalKademliaOverlayID, RoutingEntriesStat> routingEntriesType1;

        /**
         * Cluster count given to the first successful CollectInit; printed in the report and in
         * the CSV row.
         */
        private static int clusters;

        /**
         * transTime also sets the statistics cutoff: computeStatistics ignores entries stamped
         * before transTime * 1000, and displayStatistics uses it as an index into peersTotalArray.
         */
        private static int totalTime;
        private static int transTime;

        private static int initK;
        private static double initP;
        private static double meanInitRate;

        /**
         * Arrival/leave parameters stored by SetInputData. alK, alP and alMean appear only in the
         * .log header, while meanInitRate and meanALRate are also written to the CSV row.
         */
        private static int alK;
        private static double alP;
        private static double alMean;
        private static double meanALRate;

        /**
         * Probability given to CollectInit; the report describes it as the chance that a lookup
         * stays in the same cluster.
         */
        private static double prob;

        /**
         * Peer-population figures from SetInputData, reported exactly as they were passed in.
         */
        private static int peersArriveTransient;
        private static int peersArriveStat;
        private static int peersLeaveStat;
        private static double peersALStat;
        private static int peersTotal;

        /**
         * Peer count by index. displayStatistics reads the element at index transTime, so the
         * array handed to SetInputData must have more than transTime elements.
         */
        private static int[] peersTotalArray;

        /**
         * Counters bumped by the incPeer methods. Unlike the statistics, they are not reset by
         * initStatistics and are not filtered by the transient cutoff.
         */
        private static int peersJoin = 0;
        private static int peersLeave = 0;
        private static int peersStore = 0;
        private static int peersLookup = 0;
        /**
         * Grows by one per entry recorded while verbose and is never trimmed, so a long verbose
         * run keeps every entry in memory.
         */
        private static List<DataCollectorEntry> entries = new ArrayList<DataCollectorEntry>();

        /**
         * Copies run parameters into the fields that the cutoff and displayStatistics read.
         * CollectInit passes its own totalTime and transTime only to DataInput, so until this runs
         * transTime is 0 and every entry counts. The array reference is stored as given, so later
         * changes by the caller show up in the report.
         */
        public static void SetInputData(int totalTime, int transTime, int alK, double alP, double alMean, double meanInitRate, double meanALRate,
                        int peersArriveTrans, double peersALStat, int peerArrivals, int peerLeaves, int peersTotal, int[] peersTotalArray) {
                DataCollector.totalTime = totalTime;
                DataCollector.transTime = transTime;
                DataCollector.initK = initK;
                DataCollector.initP = initP;
                DataCollector.alK = alK;
                DataCollector.alP = alP;
                DataCollector.alMean = alMean;
                DataCollector.meanInitRate = meanInitRate;
                DataCollector.meanALRate = meanALRate;
                DataCollector.peersArriveTransient = peersArriveTrans;
                DataCollector.peersArriveStat = peerArrivals;
                DataCollector.peersLeaveStat = peerLeaves;
                DataCollector.peersALStat = peersALStat;
                DataCollector.peersTotal = peersTotal;
                DataCollector.peersTotalArray = peersTotalArray;
        }

        /**
         * Opens the report streams and resets the statistics. A null fileName returns before any
         * stream is opened, leaving log, file and verb null, and saveLog and displayStatistics
         * then dereference them. Only the first call that gets this far builds the DataInput and
         * opens the streams; later calls keep them and the statistics gathered so far.
         */
        public static void CollectInit(String fileName, int totalTime, int transTime, int peersTrans, int clusters, int alK, double alP,
                        int queries, double prob) {
                // Once init is set, later calls change nothing, including clusters and prob.
                if (init) return;
                if (null == fileName) return;
                // DataInput is created before the streams open, so it stays set even if opening a
                // file then fails and init remains false.
                if (null == input) {
                        input = new DataInput(totalTime, transTime, peersTrans, alK, alP, queries, prob);
                }
                // If a file cannot be opened, the start ends here with its message.
                try {
                        // All three streams share the base name and differ by suffix; for the base
                        // "run1" the files are run1.log, run1.csv and run1.vrb.
                        log = new PrintStream(new FileOutputStream(fileName + ".log", false));
                        file = new PrintStream(new FileOutputStream(fileName + ".csv", true));
                        verb = new PrintStream(new FileOutputStream(fileName + ".vrb", false));
                } catch (FileNotFoundException e) {
                        // The FileNotFoundException is wrapped in an unchecked exception with the
                        // cause attached. Streams opened before the failing one stay open and
                        // assigned, for example log when the .csv open fails.
                        throw new IllegalArgumentException("Cannot open the report " + e.getMessage(), e);
                }
                // clusters and prob are set only once all three streams have opened.
                DataCollector.clusters = clusters;
                DataCollector.prob = prob;
                // Zeroes the counters and sets the min/max sentinels before init is raised; the
                // routing maps and the peer counters are left as they are.
                initStatistics();
                init = true;
        }

        /**
         * Each overload pads its unused name/value pairs with an empty name and a null value, so
         * recordData always receives seven pairs. saveLog then skips every pair whose name is
         * empty.
         */
        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type) {
                recordData(node, type, "", null, "", null, "", null, "", null, "", null, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name, Object param) {
                recordData(node, type, name, param, "", null, "", null, "", null, "", null, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2) {
                recordData(node, type, name1, param1, name2, param2, "", null, "", null, "", null, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3) {
                recordData(node, type, name1, param1, name2, param2, name3, param3, "", null, "", null, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3, String name4, Object param4) {
                recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, "", null, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3, String name4, Object param4, String name5, Object param5) {
                recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, name5, param5, "", null, "", null);
        }

        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3, String name4, Object param4, String name5, Object param5, String name6,
                        Object param6) {
                recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, name5, param5, name6, param6, "",
                                null);
        }

        /**
         * The widest form. The STATS kinds read their values from fixed slots, so callers must put
         * the duration and the contact lists at the slots computeStatistics reads for that type.
         */
        public static void CollectData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3, String name4, Object param4, String name5, Object param5, String name6,
                        Object param6, String name7, Object param7) {
                recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, name5, param5, name6, param6, name7,
                                param7);
        }

        private static void recordData(HierarchicalKademliaOverlayNode node, DataType type, String name1, Object param1, String name2,
                        Object param2, String name3, Object param3, String name4, Object param4, String name5, Object param5, String name6,
                        Object param6, String name7, Object param7) {
                // The timestamp is the scheduler's current time at the moment of this call, not
                // any time carried in the parameters.
                DataCollectorEntry entry = new DataCollectorEntry(Scheduler.getScheduler().getCurrentTime(), node, type, name1, param1,
                                name2, param2, name3, param3, name4, param4, name5, param5, name6, param6, name7, param7);
                // Statistics run for every entry, whether or not verbose is on. The transient
                // cutoff applies only inside computeStatistics, so the .vrb line and the list
                // entry are written for early entries too.
                computeStatistics(entry);
                if (verbose) {
                        // saveLog writes to verb, which holds a stream only after CollectInit has
                        // opened the files.
                        saveLog(entry);
                        entries.add(entry);
                }
        }

        /**
         * The entries recorded while verbose, in the order they were recorded.
         */
        public static List<DataCollectorEntry> getEntries() {
                // Returns the live list itself, so callers see later additions and any change they
                // make alters what is kept here.
                return entries;
        }

        /**
         * Takes effect from the next recorded entry; entries recorded while it was false are not
         * added afterwards.
         */
        public static void setVerbose(boolean verbose) {
                DataCollector.verbose = verbose;
        }

        /**
         * Each min starts at the largest value and each max at the smallest, so the first sample
         * replaces both; a first hop count of 4 sets that category's min and max to 4.
         */
        private static void initStatistics() {
                numOpJoin = 0;
                numOpJoinSuccess = 0;
                numOpJoinFail = 0;
                numOpNodeLookup = 0;
                numOpNodeLookupSuccess = 0;
                numOpNodeLookupFail = 0;
                numOpValueLookup = 0;
                numOpValueLookupSuccess = 0;
                numOpValueLookupFail = 0;
                numOpStore = 0;
                numOpStoreSuccess = 0;
                numOpStoreFail = 0;

                numHopsMax = Integer.MIN_VALUE;
                numHopsMin = Integer.MAX_VALUE;
                numHopsNum = 0;
                numHopsSum = 0;

                numHopsStoreMax = Integer.MIN_VALUE;
                numHopsStoreMin = Integer.MAX_VALUE;
                numHopsStoreNum = 0;
                numHopsStoreSum = 0;

                numHopsNodeLookupMax = Integer.MIN_VALUE;
                numHopsNodeLookupMin = Integer.MAX_VALUE;
                numHopsNodeLookupNum = 0;
                numHopsNodeLookupSum = 0;

                numHopsSuperNodeLookupMax = Integer.MIN_VALUE;
                numHopsSuperNodeLookupMin = Integer.MAX_VALUE;
                numHopsSuperNodeLookupNum = 0;
                numHopsSuperNodeLookupSum = 0;

                numHopsClusterNodeLookupMax = Integer.MIN_VALUE;
                numHopsClusterNodeLookupMin = Integer.MAX_VALUE;
                numHopsClusterNodeLookupNum = 0;
                numHopsClusterNodeLookupSum = 0;

                numHopsValueLookupMax = Integer.MIN_VALUE;
                numHopsValueLookupMin = Integer.MAX_VALUE;
                numHopsValueLookupNum = 0;
                numHopsValueLookupSum = 0;

                numHopsSuperValueLookupMax = Integer.MIN_VALUE;
                numHopsSuperValueLookupMin = Integer.MAX_VALUE;
                numHopsSuperValueLookupNum = 0;
                numHopsSuperValueLookupSum = 0;

                numHopsClusterValueLookupMax = Integer.MIN_VALUE;
                numHopsClusterValueLookupMin = Integer.MAX_VALUE;
                numHopsClusterValueLookupNum = 0;
                numHopsClusterValueLookupSum = 0;

                // The duration sentinels use Integer bounds even though the fields are long. The
                // duration getters compare against these same Integer bounds, so the two must
                // change together.
                durationMax = Integer.MIN_VALUE;
                durationMin = Integer.MAX_VALUE;
                durationNum = 0;
                durationSum = 0;

                durationStoreMax = Integer.MIN_VALUE;
                durationStoreMin = Integer.MAX_VALUE;
                durationStoreNum = 0;
                durationStoreSum = 0;

                durationNodeLookupMax = Integer.MIN_VALUE;
                durationNodeLookupMin = Integer.MAX_VALUE;
                durationNodeLookupNum = 0;
                durationNodeLookupSum = 0;

                durationValueLookupMax = Integer.MIN_VALUE;
                durationValueLookupMin = Integer.MAX_VALUE;
                durationValueLookupNum = 0;
                durationValueLookupSum = 0;

                // The maps are created only when absent, so any routing reports already held are
                // kept.
                if (null == routingEntriesType0) {
                        routingEntriesType0 = new HashMap<HierarchicalKademliaOverlayID, RoutingEntriesStat>();
                }
                if (null == routingEntriesType1) {
                        routingEntriesType1 = new HashMap<HierarchicalKademliaOverlayID, RoutingEntriesStat>();
                }
        }

        /**
         * Writes one trace line: the timestamp, the node and the type, then name=value for each
         * pair with a non-empty name, each followed by a space. A null name throws here, because
         * isEmpty is called on it.
         */
        public static void saveLog(DataCollectorEntry entry) {
                verb.print(entry.getTimestamp() + " @ " + entry.getNode() + " > " + entry.getType() + " : ");
                if (!entry.getName(0).isEmpty()) verb.print(entry.getName(0) + "=" + entry.getValue(0) + " ");
                if (!entry.getName(1).isEmpty()) verb.print(entry.getName(1) + "=" + entry.getValue(1) + " ");
                if (!entry.getName(2).isEmpty()) verb.print(entry.getName(2) + "=" + entry.getValue(2) + " ");
                if (!entry.getName(3).isEmpty()) verb.print(entry.getName(3) + "=" + entry.getValue(3) + " ");
                if (!entry.getName(4).isEmpty()) verb.print(entry.getName(4) + "=" + entry.getValue(4) + " ");
                if (!entry.getName(5).isEmpty()) verb.print(entry.getName(5) + "=" + entry.getValue(5) + " ");
                if (!entry.getName(6).isEmpty()) verb.print(entry.getName(6) + "=" + entry.getValue(6) + " ");
                verb.println();
        }

        /**
         * The casts from Object to List below are unchecked, hence the suppression.
         */
        @SuppressWarnings("unchecked")
        public static void computeStatistics(DataCollectorEntry entry) {
                // Entries stamped before transTime * 1000 are dropped from every statistic,
                // including the totals recomputed at the end. With transTime 60, an entry at 59999
                // is ignored and one at 60000 counts.
                if (entry.getTimestamp() < transTime * 1000) return;
                // The type tests are independent ifs rather than else-ifs; an entry has one type,
                // so it matches at most one of them.
                if (entry.getType() == DataType.OPERATION_JOIN_SUCCESS) {
                        numOpJoinSuccess++;
                }
                if (entry.getType() == DataType.OPERATION_JOIN_FAIL) {
                        numOpJoinFail++;
                }
                if (entry.getType() == DataType.OPERATION_NODE_LOOKUP_SUCCESS) {
                        numOpNodeLookupSuccess++;
                }
                if (entry.getType() == DataType.OPERATION_NODE_LOOKUP_FAIL) {
                        numOpNodeLookupFail++;
                }
                if (entry.getType() == DataType.OPERATION_STORE_SUCCESS) {
                        numOpStoreSuccess++;
                }
                if (entry.getType() == DataType.OPERATION_STORE_FAIL) {
                        numOpStoreFail++;
                }
                if (entry.getType() == DataType.OPERATION_VALUE_LOOKUP_SUCCESS) {
                        numOpValueLookupSuccess++;
                }
                if (entry.getType() == DataType.OPERATION_VALUE_LOOKUP_FAIL) {
                        numOpValueLookupFail++;
                }
                // A store stat reads a Long duration from value slot 3 and the super and cluster
                // contact lists from slots 4 and 5. Hops are the two list sizes added, so 1 super
                // and 2 cluster contacts give 3 hops. It feeds the store-only and the combined
                // figures, with no separate super or cluster split.
                if (entry.getType() == DataType.OPERATION_STORE_STATS) {
                        Long duration = null;
                        List<HierarchicalKademliaOverlayContact> superContacts;
                        List<HierarchicalKademliaOverlayContact> clusterContacts;
                        try {
                                // A ClassCastException or NullPointerException ends this block
                                // early and is swallowed by the empty catch. The hop updates run
                                // before the duration is unboxed, so a null duration leaves the
                                // entry counted in the hop figures but not in the durations.
                                duration = (Long) entry.getValue(3);
                                superContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(4);
                                clusterContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(5);
                                numHopsStoreSum += (superContacts.size() + clusterContacts.size());
                                numHopsStoreNum++;
                                if (numHopsStoreMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsStoreMax = superContacts.size() + clusterContacts.size();
                                }
                                if (numHopsStoreMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsStoreMin = superContacts.size() + clusterContacts.size();
                                }
                                numHopsSum += (superContacts.size() + clusterContacts.size());
                                numHopsNum++;
                                if (numHopsMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsMax = superContacts.size() + clusterContacts.size();
                                }
                                if (numHopsMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsMin = superContacts.size() + clusterContacts.size();
                                }
                                durationStoreSum += duration;
                                durationStoreNum++;
                                if (durationStoreMax < duration) {
                                        durationStoreMax = duration;
                                }
                                if (durationStoreMin > duration) {
                                        durationStoreMin = duration;
                                }
                                durationSum += duration;
                                durationNum++;
                                if (durationMax < duration) {
                                        durationMax = duration;
                                }
                                if (durationMin > duration) {
                                        durationMin = duration;
                                }
                        } catch (Exception e) {
                        }
                }
                // Node lookups use the same slots as stores: duration in 3, super list in 4 and
                // cluster list in 5. They also keep separate super and cluster sums, counts,
                // minima and maxima.
                if (entry.getType() == DataType.OPERATION_NODE_LOOKUP_STATS) {
                        Long duration = null;
                        List<HierarchicalKademliaOverlayContact> superContacts;
                        List<HierarchicalKademliaOverlayContact> clusterContacts;
                        try {
                                duration = (Long) entry.getValue(3);
                                superContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(4);
                                clusterContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(5);
                                numHopsNodeLookupSum += (superContacts.size() + clusterContacts.size());
                                numHopsSuperNodeLookupSum += (superContacts.size());
                                numHopsClusterNodeLookupSum += (clusterContacts.size());
                                numHopsNodeLookupNum++;
                                // The super and cluster counts grow only when that list is
                                // non-empty. Super sizes 0, 2 and 4 give a sum of 6 over a count
                                // of 2, so the average is 3.0 rather than 2.0.
                                if (superContacts.size() > 0)
                                        numHopsSuperNodeLookupNum++;
                                if (clusterContacts.size() > 0)
                                        numHopsClusterNodeLookupNum++;
                                if (numHopsNodeLookupMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsNodeLookupMax = superContacts.size() + clusterContacts.size();
                                }
                                // Empty lists are also kept out of the per-level max and min, so a
                                // lookup with no super contacts cannot pull the super minimum down
                                // to 0.
                                if (superContacts.size() > 0) {
                                        if (numHopsSuperNodeLookupMax < superContacts.size()) {
                                                numHopsSuperNodeLookupMax = superContacts.size();
                                        }
                                }
                                if (clusterContacts.size() > 0) {
                                        if (numHopsClusterNodeLookupMax < clusterContacts.size()) {
                                                numHopsClusterNodeLookupMax = clusterContacts.size();
                                        }
                                }
                                if (numHopsNodeLookupMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsNodeLookupMin = superContacts.size() + clusterContacts.size();
                                }
                                if (superContacts.size() > 0) {
                                        if (numHopsSuperNodeLookupMin > superContacts.size()) {
                                                numHopsSuperNodeLookupMin = superContacts.size();
                                        }
                                }
                                if (clusterContacts.size() > 0) {
                                        if (numHopsClusterNodeLookupMin > clusterContacts.size()) {
                                                numHopsClusterNodeLookupMin = clusterContacts.size();
                                        }
                                }
                                numHopsSum += (superContacts.size() + clusterContacts.size());
                                numHopsNum++;
                                if (numHopsMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsMax = superContacts.size() + clusterContacts.size();
                                }
                                if (numHopsMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsMin = superContacts.size() + clusterContacts.size();
                                }
                                durationNodeLookupSum += duration;
                                durationNodeLookupNum++;
                                if (durationNodeLookupMax < duration) {
                                        durationNodeLookupMax = duration;
                                }
                                if (durationNodeLookupMin > duration) {
                                        durationNodeLookupMin = duration;
                                }
                                durationSum += duration;
                                durationNum++;
                                if (durationMax < duration) {
                                        durationMax = duration;
                                }
                                if (durationMin > duration) {
                                        durationMin = duration;
                                }
                        } catch (Exception e) {
                        }
                }
                // Value lookups read the duration from slot 3 but take the super and cluster lists
                // from slots 5 and 6, one later than stores and node lookups; slot 4 is not read
                // here.
                if (entry.getType() == DataType.OPERATION_VALUE_LOOKUP_STATS) {
                        Long duration = null;
                        List<HierarchicalKademliaOverlayContact> superContacts;
                        List<HierarchicalKademliaOverlayContact> clusterContacts;
                        try {
                                duration = (Long) entry.getValue(3);
                                superContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(5);
                                clusterContacts = (List<HierarchicalKademliaOverlayContact>) entry.getValue(6);
                                numHopsValueLookupSum += (superContacts.size() + clusterContacts.size());
                                numHopsSuperValueLookupSum += (superContacts.size());
                                numHopsClusterValueLookupSum += (clusterContacts.size());
                                numHopsValueLookupNum++;
                                // As for node lookups, the per-level counts grow only for
                                // non-empty lists.
                                if (superContacts.size() > 0)
                                        numHopsSuperValueLookupNum++;
                                if (clusterContacts.size() > 0)
                                        numHopsClusterValueLookupNum++;
                                if (numHopsValueLookupMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsValueLookupMax = superContacts.size() + clusterContacts.size();
                                }
                                if (numHopsValueLookupMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsValueLookupMin = superContacts.size() + clusterContacts.size();
                                }
                                // Here the per-level max and min are updated for every lookup,
                                // empty lists included. A lookup with no cluster contacts sets the
                                // cluster minimum to 0 while adding nothing to the cluster count.
                                if (numHopsSuperValueLookupMax < superContacts.size()) {
                                        numHopsSuperValueLookupMax = superContacts.size();
                                }
                                if (numHopsClusterValueLookupMax < clusterContacts.size()) {
                                        numHopsClusterValueLookupMax = clusterContacts.size();
                                }
                                if (numHopsSuperValueLookupMin > superContacts.size()) {
                                        numHopsSuperValueLookupMin = superContacts.size();
                                }
                                if (numHopsClusterValueLookupMin > clusterContacts.size()) {
                                        numHopsClusterValueLookupMin = clusterContacts.size();
                                }
                                numHopsSum += (superContacts.size() + clusterContacts.size());
                                numHopsNum++;
                                if (numHopsMax < superContacts.size() + clusterContacts.size()) {
                                        numHopsMax = superContacts.size() + clusterContacts.size();
                                }
                                if (numHopsMin > superContacts.size() + clusterContacts.size()) {
                                        numHopsMin = superContacts.size() + clusterContacts.size();
                                }
                                durationValueLookupSum += duration;
                                durationValueLookupNum++;
                                if (durationValueLookupMax < duration) {
                                        durationValueLookupMax = duration;
                                }
                                if (durationValueLookupMin > duration) {
                                        durationValueLookupMin = duration;
                                }
                                durationSum += duration;
                                durationNum++;
                                if (durationMax < duration) {
                                        durationMax = duration;
                                }
                                if (durationMin > duration) {
                                        durationMin = duration;
                                }
                        } catch (Exception e) {
                        }
                }
                // A routing report reads the type from slot 0 as Integer, the average from slot 1
                // as Double, and the max and min from slots 2 and 3 as Integer. A value of another
                // boxed type makes its cast fail, and the report is dropped.
                if (entry.getType() == DataType.ROUTING_TREE_STATS) {
                        Integer type = null;
                        Double averageContacts = null;
                        Integer maxContacts = null;
                        Integer minContacts = null;
                        try {
                                type = (Integer) entry.getValue(0);
                                averageContacts = (Double) entry.getValue(1);
                                maxContacts = (Integer) entry.getValue(2);
                                minContacts = (Integer) entry.getValue(3);
                                // Unboxing a null type throws inside the try and is swallowed, and
                                // types other than 0 and 1 match no case and are ignored. The key
                                // is the reporting node's overlay ID, so each node keeps only its
                                // latest report per type.
                                switch (type) {
                                case 0:
                                        routingEntriesType0.put(entry.getNode().getHierarchicalKademliaOverlayID(),
                                                        new RoutingEntriesStat(minContacts, maxContacts, averageContacts));
                                        break;
                                case 1:
                                        routingEntriesType1.put(entry.getNode().getHierarchicalKademliaOverlayID(),
                                                        new RoutingEntriesStat(minContacts, maxContacts, averageContacts));
                                        break;
                                }
                        } catch (Exception e) {
                        }
                }

                // Totals are derived rather than counted, so each equals its success plus fail
                // count: 7 successful and 2 failed joins give 9.
                numOpJoin = numOpJoinSuccess + numOpJoinFail;
                numOpNodeLookup = numOpNodeLookupSuccess + numOpNodeLookupFail;
                numOpValueLookup = numOpValueLookupSuccess + numOpValueLookupFail;
                numOpStore = numOpStoreSuccess + numOpStoreFail;
        }

        /**
         * The operation getters return counts as last recomputed by computeStatistics, covering
         * only entries at or after the transient cutoff.
         */
        public static int getNumOpJoin() {
                return numOpJoin;
        }

        public static int getNumOpJoinSuccess() {
                return numOpJoinSuccess;
        }

        public static int getNumOpJoinFail() {
                return numOpJoinFail;
        }

        public static int getNumOpNodeLookup() {
                return numOpNodeLookup;
        }

        public static int getNumOpNodeLookupSuccess() {
                return numOpNodeLookupSuccess;
        }

        public static int getNumOpNodeLookupFail() {
                return numOpNodeLookupFail;
        }

        public static int getNumOpValueLookup() {
                return numOpValueLookup;
        }

        public static int getNumOpValueLookupSuccess() {
                return numOpValueLookupSuccess;
        }

        public static int getNumOpValueLookupFail() {
                return numOpValueLookupFail;
        }

        public static int getNumOpStore() {
                return numOpStore;
        }

        public static int getNumOpStoreSuccess() {
                return numOpStoreSuccess;
        }

        public static int getNumOpStoreFail() {
                return numOpStoreFail;
        }

        /**
         * The hop and duration max/min getters return 0 while the field still holds its
         * initStatistics sentinel, meaning no sample was recorded in that category.
         */
        public static int getNumHopsStoreMax() {
                return (numHopsStoreMax == Integer.MIN_VALUE ? 0 : numHopsStoreMax);
        }

        public static int getNumHopsStoreMin() {
                return (numHopsStoreMin == Integer.MAX_VALUE ? 0 : numHopsStoreMin);
        }

        /**
         * Averages divide the sum by the sample count in double arithmetic, so 10 hops over 4
         * stores gives 2.5. With no samples they return 0.0 instead of NaN.
         */
        public static double getNumHopsStoreAvg() {
                return (numHopsStoreNum == 0 ? 0.0 : (double) numHopsStoreSum / numHopsStoreNum);
        }

        public static int getNumHopsNodeLookupMax() {
                return (numHopsNodeLookupMax == Integer.MIN_VALUE ? 0 : numHopsNodeLookupMax);
        }

        public static int getNumHopsNodeLookupMin() {
                return (numHopsNodeLookupMin == Integer.MAX_VALUE ? 0 : numHopsNodeLookupMin);
        }

        public static double getNumHopsNodeLookupAvg() {
                return (numHopsNodeLookupNum == 0 ? 0.0 : (double) numHopsNodeLookupSum / numHopsNodeLookupNum);
        }

        public static int getNumHopsSuperNodeLookupMax() {
                return (numHopsSuperNodeLookupMax == Integer.MIN_VALUE ? 0 : numHopsSuperNodeLookupMax);
        }

        public static int getNumHopsSuperNodeLookupMin() {
                return (numHopsSuperNodeLookupMin == Integer.MAX_VALUE ? 0 : numHopsSuperNodeLookupMin);
        }

        /**
         * The super and cluster averages divide by their own counts, which skip lookups whose list
         * for that level was empty.
         */
        public static double getNumHopsSuperNodeLookupAvg() {
                return (numHopsSuperNodeLookupNum == 0 ? 0.0 : (double) numHopsSuperNodeLookupSum / numHopsSuperNodeLookupNum);
        }

        public static int getNumHopsClusterNodeLookupMax() {
                return (numHopsClusterNodeLookupMax == Integer.MIN_VALUE ? 0 : numHopsClusterNodeLookupMax);
        }

        public static int getNumHopsClusterNodeLookupMin() {
                return (numHopsClusterNodeLookupMin == Integer.MAX_VALUE ? 0 : numHopsClusterNodeLookupMin);
        }

        public static double getNumHopsClusterNodeLookupAvg() {
                return (numHopsClusterNodeLookupNum == 0 ? 0.0 : (double) numHopsClusterNodeLookupSum / numHopsClusterNodeLookupNum);
        }

        public static int getNumHopsValueLookupMax() {
                return (numHopsValueLookupMax == Integer.MIN_VALUE ? 0 : numHopsValueLookupMax);
        }

        public static int getNumHopsValueLookupMin() {
                return (numHopsValueLookupMin == Integer.MAX_VALUE ? 0 : numHopsValueLookupMin);
        }

        public static double getNumHopsValueLookupAvg() {
                return (numHopsValueLookupNum == 0 ? 0.0 : (double) numHopsValueLookupSum / numHopsValueLookupNum);
        }

        public static int getNumHopsSuperValueLookupMax() {
                return (numHopsSuperValueLookupMax == Integer.MIN_VALUE ? 0 : numHopsSuperValueLookupMax);
        }

        public static int getNumHopsSuperValueLookupMin() {
                return (numHopsSuperValueLookupMin == Integer.MAX_VALUE ? 0 : numHopsSuperValueLookupMin);
        }

        public static double getNumHopsSuperValueLookupAvg() {
                return (numHopsSuperValueLookupNum == 0 ? 0.0 : (double) numHopsSuperValueLookupSum / numHopsSuperValueLookupNum);
        }

        public static int getNumHopsClusterValueLookupMax() {
                return (numHopsClusterValueLookupMax == Integer.MIN_VALUE ? 0 : numHopsClusterValueLookupMax);
        }

        public static int getNumHopsClusterValueLookupMin() {
                return (numHopsClusterValueLookupMin == Integer.MAX_VALUE ? 0 : numHopsClusterValueLookupMin);
        }

        public static double getNumHopsClusterValueLookupAvg() {
                return (numHopsClusterValueLookupNum == 0 ? 0.0 : (double) numHopsClusterValueLookupSum / numHopsClusterValueLookupNum);
        }

        /**
         * The combined hop figures pool store, node lookup and value lookup samples into one sum
         * and one count.
         */
        public static int getNumHopsMax() {
                return (numHopsMax == Integer.MIN_VALUE ? 0 : numHopsMax);
        }

        public static int getNumHopsMin() {
                return (numHopsMin == Integer.MAX_VALUE ? 0 : numHopsMin);
        }

        public static double getNumHopsAvg() {
                return (numHopsNum == 0 ? 0.0 : (double) numHopsSum / numHopsNum);
        }

        /**
         * Compares a long against Integer.MIN_VALUE, matching the sentinel that initStatistics
         * stores in this field.
         */
        public static long getDurationStoreMax() {
                return (durationStoreMax == Integer.MIN_VALUE ? 0 : durationStoreMax);
        }

        public static long getDurationStoreMin() {
                return (durationStoreMin == Integer.MAX_VALUE ? 0 : durationStoreMin);
        }

        public static double getDurationStoreAvg() {
                return (durationStoreNum == 0 ? 0.0 : (double) durationStoreSum / durationStoreNum);
        }

        public static long getDurationNodeLookupMax() {
                return (durationNodeLookupMax == Integer.MIN_VALUE ? 0 : durationNodeLookupMax);
        }

        public static long getDurationNodeLookupMin() {
                return (durationNodeLookupMin == Integer.MAX_VALUE ? 0 : durationNodeLookupMin);
        }

        public static double getDurationNodeLookupAvg() {
                return (durationNodeLookupNum == 0 ? 0.0 : (double) durationNodeLookupSum / durationNodeLookupNum);
        }

        public static long getDurationValueLookupMax() {
                return (durationValueLookupMax == Integer.MIN_VALUE ? 0 : durationValueLookupMax);
        }

        public static long getDurationValueLookupMin() {
                return (durationValueLookupMin == Integer.MAX_VALUE ? 0 : durationValueLookupMin);
        }

        public static double getDurationValueLookupAvg() {
                return (durationValueLookupNum == 0 ? 0.0 : (double) durationValueLookupSum / durationValueLookupNum);
        }

        /**
         * The combined durations pool all three STATS kinds, as the combined hop figures do.
         */
        public static long getDurationMax() {
                return (durationMax == Integer.MIN_VALUE ? 0 : durationMax);
        }

        public static long getDurationMin() {
                return (durationMin == Integer.MAX_VALUE ? 0 : durationMin);
        }

        public static double getDurationAvg() {
                return (durationNum == 0 ? 0.0 : (double) durationSum / durationNum);
        }

        /**
         * Rebuilds the routing aggregates from scratch on each call by scanning both maps. Each
         * node's report adds one average, so the result is a plain mean of per-node averages:
         * type-0 averages 4.0 and 6.0 plus a type-1 average of 8.0 give 6.0 overall, 5.0 for type
         * 0 and 8.0 for type 1.
         */
        public static void computeRoutingEntriesStatistics() {
                double averageSum = 0.0;
                int averageNum = 0;
                double averageSumType0 = 0.0;
                int averageNumType0 = 0;
                double averageSumType1 = 0.0;
                int averageNumType1 = 0;
                // The sentinels are reset on every call. If a map is empty, its max and min stay
                // at these sentinels, because no later step maps them to 0.
                routingEntriesMax = Integer.MIN_VALUE;
                routingEntriesMin = Integer.MAX_VALUE;
                routingEntriesType0Max = Integer.MIN_VALUE;
                routingEntriesType0Min = Integer.MAX_VALUE;
                routingEntriesType1Max = Integer.MIN_VALUE;
                routingEntriesType1Min = Integer.MAX_VALUE;

                Iterator<HierarchicalKademliaOverlayID> iter;
                HierarchicalKademliaOverlayID id;
                RoutingEntriesStat stat;

                // A node present in both maps counts twice in the overall average and extremes,
                // once per type.
                iter = routingEntriesType0.keySet().iterator();
                while (iter.hasNext()) {
                        id = iter.next();
                        stat = routingEntriesType0.get(id);
                        averageSum += stat.routingEntriesAverage;
                        averageNum++;
                        averageSumType0 += stat.routingEntriesAverage;
                        averageNumType0++;
                        if (routingEntriesMax < stat.routingEntriesMax) {
                                routingEntriesMax = stat.routingEntriesMax;
                        }
                        if (routingEntriesMin > stat.routingEntriesMin) {
                                routingEntriesMin = stat.routingEntriesMin;
                        }
                        if (routingEntriesType0Max < stat.routingEntriesMax) {
                                routingEntriesType0Max = stat.routingEntriesMax;
                        }
                        if (routingEntriesType0Min > stat.routingEntriesMin) {
                                routingEntriesType0Min = stat.routingEntriesMin;
                        }
                }

                iter = routingEntriesType1.keySet().iterator();
                while (iter.hasNext()) {
                        id = iter.next();
                        stat = routingEntriesType1.get(id);
                        averageSum += stat.routingEntriesAverage;
                        averageNum++;
                        averageSumType1 += stat.routingEntriesAverage;
                        averageNumType1++;
                        if (routingEntriesMax < stat.routingEntriesMax) {
                                routingEntriesMax = stat.routingEntriesMax;
                        }
                        if (routingEntriesMin > stat.routingEntriesMin) {
                                routingEntriesMin = stat.routingEntriesMin;
                        }
                        if (routingEntriesType1Max < stat.routingEntriesMax) {
                                routingEntriesType1Max = stat.routingEntriesMax;
                        }
                        if (routingEntriesType1Min > stat.routingEntriesMin) {
                                routingEntriesType1Min = stat.routingEntriesMin;
                        }
                }

                // Each average falls back to 0.0 when its maps held no reports.
                routingEntriesAvg = averageNum == 0 ? 0.0 : averageSum / averageNum;
                routingEntriesType0Avg = averageNumType0 == 0 ? 0.0 : averageSumType0 / averageNumType0;
                routingEntriesType1Avg = averageNumType1 == 0 ? 0.0 : averageSumType1 / averageNumType1;
        }

        /**
         * The routing getters return the fields as the latest computeRoutingEntriesStatistics left
         * them: 0 before any call, and the raw Integer sentinels for a type with no reports.
         */
        public static int getRoutingEntriesMax() {
                return routingEntriesMax;
        }

        public static int getRoutingEntriesMin() {
                return routingEntriesMin;
        }

        public static double getRoutingEntriesAvg() {
                return routingEntriesAvg;
        }

        public static int getRoutingEntriesType0Max() {
                return routingEntriesType0Max;
        }

        public static int getRoutingEntriesType0Min() {
                return routingEntriesType0Min;
        }

        public static double getRoutingEntriesType0Avg() {
                return routingEntriesType0Avg;
        }

        public static int getRoutingEntriesType1Max() {
                return routingEntriesType1Max;
        }

        public static int getRoutingEntriesType1Min() {
                return routingEntriesType1Min;
        }

        public static double getRoutingEntriesType1Avg() {
                return routingEntriesType1Avg;
        }

        /**
         * Null until a CollectInit call with a non-null file name.
         */
        public static DataInput getInput() {
                return input;
        }

        public static int getClusters() {
                return clusters;
        }

        public static double getProb() {
                return prob;
        }

        /**
         * Returns the number of peers arriving in the transient period, as passed to SetInputData.
         */
        public static int getPeersTransient() {
                return peersArriveTransient;
        }

        public static int getPeersTotal() {
                return peersTotal;
        }

        /**
         * Returns transTime widened to long; this is the same value that sets the statistics
         * cutoff.
         */
        public static long getTransientTime() {
                return transTime;
        }

        public static long getTotalTime() {
                return totalTime;
        }

        /**
         * The peer counters ignore the transient cutoff and are not reset by CollectInit, so they
         * keep growing across the whole process.
         */
        public static void incPeerJoin() {
                peersJoin++;
        }

        public static void incPeerLeave() {
                peersLeave++;
        }

        public static void incPeerStore() {
                peersStore++;
        }

        public static void incPeerLookup() {
                peersLookup++;
        }

        /**
         * Writes the full report to the .log stream and appends one CSV row, recomputing the
         * routing aggregates first so that every report received so far is included. It needs
         * peersTotalArray from SetInputData to have more than transTime elements. Otherwise an
         * ArrayIndexOutOfBoundsException or NullPointerException stops it partway through the
         * report.
         */
        public static void displayStatistics() {
                computeRoutingEntriesStatistics();
                // Clusters and prob come from CollectInit, and the remaining header lines come
                // from SetInputData, printed as stored.
                log.println("Clusters: " + clusters);
                log.println("Lookup in the same cluster probability: " + prob);
                log.println("Total time: " + totalTime);
                log.println("Transient time: " + transTime);
                log.println("Arrival/Leave: K=" + alK + " P=" + alP + " Mean=" + alMean);
                log.println("Mean init rate (peers/s): " + meanInitRate);
                log.println("Mean arrival/leave rate (peers/s): " + meanALRate);
                log.println("Peers arriving during transient time: " + peersArriveTransient);
                log.println("Peers arriving during stationary time: " + peersArriveStat);
                log.println("Peers leaving during stationary time: " + peersLeaveStat);
                log.println("Total peers: " + peersTotal);
                // Index transTime picks the peer count at the transient boundary; with transTime
                // 100 the array needs at least 101 elements.
                log.println("Number of peers after transient time: " + peersTotalArray[transTime]);
                log.println("Number of peers JOIN: " + peersJoin);
                log.println("Number of peers LEAVE: " + peersLeave);
                log.println("Number of peers STORE: " + peersStore);
                log.println("Number of peers LOOKUP: " + peersLookup);
                log.println();
                log.println("Number JOIN: " + DataCollector.getNumOpJoin());
                log.println("Number JOIN success: " + DataCollector.getNumOpJoinSuccess());
                log.println("Number JOIN fail: " + DataCollector.getNumOpJoinFail());
                log.println();
                log.println("Number NODE_LOOKUP: " + DataCollector.getNumOpNodeLookup());
                log.println("Number NODE_LOOKUP success: " + DataCollector.getNumOpNodeLookupSuccess());
                log.println("Number NODE_LOOKUP fail: " + DataCollector.getNumOpNodeLookupFail());
                log.println();
                log.println("Number VALUE_LOOKUP: " + DataCollector.getNumOpValueLookup());
                log.println("Number VALUE_LOOKUP success: " + DataCollector.getNumOpValueLookupSuccess());
                log.println("Number VALUE_LOOKUP fail: " + DataCollector.getNumOpValueLookupFail());
                log.println();
                log.println("Number STORE: " + DataCollector.getNumOpStore());
                log.println("Number STORE success: " + DataCollector.getNumOpStoreSuccess());
                log.println("Number STORE fail: " + DataCollector.getNumOpStoreFail());
                log.println();
                log.println("Number STORE hops max: " + DataCollector.getNumHopsStoreMax());
                log.println("Number STORE hops min: " + DataCollector.getNumHopsStoreMin());
                log.println("Number STORE hops avg: " + DataCollector.getNumHopsStoreAvg());
                log.println();
                log.println("Number NODE_LOOKUP hops max: " + DataCollector.getNumHopsNodeLookupMax());
                log.println("Number NODE_LOOKUP hops min: " + DataCollector.getNumHopsNodeLookupMin());
                log.println("Number NODE_LOOKUP hops avg: " + DataCollector.getNumHopsNodeLookupAvg());
                log.println();
                log.println("Number NODE_LOOKUP super hops max: " + DataCollector.getNumHopsSuperNodeLookupMax());
                log.println("Number NODE_LOOKUP super hops min: " + DataCollector.getNumHopsSuperNodeLookupMin());
                log.println("Number NODE_LOOKUP super hops avg: " + DataCollector.getNumHopsSuperNodeLookupAvg());
                log.println();
                log.println("Number NODE_LOOKUP cluster hops max: " + DataCollector.getNumHopsClusterNodeLookupMax());
                log.println("Number NODE_LOOKUP cluster hops min: " + DataCollector.getNumHopsClusterNodeLookupMin());
                log.println("Number NODE_LOOKUP cluster hops avg: " + DataCollector.getNumHopsClusterNodeLookupAvg());
                log.println();
                log.println("Number VALUE_LOOKUP hops max: " + DataCollector.getNumHopsValueLookupMax());
                log.println("Number VALUE_LOOKUP hops min: " + DataCollector.getNumHopsValueLookupMin());
                log.println("Number VALUE_LOOKUP hops avg: " + DataCollector.getNumHopsValueLookupAvg());
                log.println();
                log.println("Number VALUE_LOOKUP super hops max: " + DataCollector.getNumHopsSuperValueLookupMax());
                log.println("Number VALUE_LOOKUP super hops min: " + DataCollector.getNumHopsSuperValueLookupMin());
                log.println("Number VALUE_LOOKUP super hops avg: " + DataCollector.getNumHopsSuperValueLookupAvg());
                log.println();
                log.println("Number VALUE_LOOKUP cluster hops max: " + DataCollector.getNumHopsClusterValueLookupMax());
                log.println("Number VALUE_LOOKUP cluster hops min: " + DataCollector.getNumHopsClusterValueLookupMin());
                log.println("Number VALUE_LOOKUP cluster hops avg: " + DataCollector.getNumHopsClusterValueLookupAvg());
                log.println();
                log.println("Number hops max: " + DataCollector.getNumHopsMax());
                log.println("Number hops min: " + DataCollector.getNumHopsMin());
                log.println("Number hops avg: " + DataCollector.getNumHopsAvg());
                log.println();
                // Durations are printed as the raw values read from the STATS entries, under a
                // millisecond label.
                log.println("Duration STORE max (ms): " + DataCollector.getDurationStoreMax());
                log.println("Duration STORE min (ms): " + DataCollector.getDurationStoreMin());
                log.println("Duration STORE avg (ms): " + DataCollector.getDurationStoreAvg());
                log.println();
                log.println("Duration NODE_LOOKUP max (ms): " + DataCollector.getDurationNodeLookupMax());
                log.println("Duration NODE_LOOKUP min (ms): " + DataCollector.getDurationNodeLookupMin());
                log.println("Duration NODE_LOOKUP avg (ms): " + DataCollector.getDurationNodeLookupAvg());
                log.println();
                log.println("Duration VALUE_LOOKUP max (ms): " + DataCollector.getDurationValueLookupMax());
                log.println("Duration VALUE_LOOKUP min (ms): " + DataCollector.getDurationValueLookupMin());
                log.println("Duration VALUE_LOOKUP avg (ms): " + DataCollector.getDurationValueLookupAvg());
                log.println();
                log.println("Duration max (ms): " + DataCollector.getDurationMax());
                log.println("Duration min (ms): " + DataCollector.getDurationMin());
                log.println("Duration avg (ms): " + DataCollector.getDurationAvg());
                log.println();
                log.println("Routing entries max: " + DataCollector.getRoutingEntriesMax());
                log.println("Routing entries min: " + DataCollector.getRoutingEntriesMin());
                log.println("Routing entries avg: " + DataCollector.getRoutingEntriesAvg());
                log.println();
                log.println("Routing entries type 0 max: " + DataCollector.getRoutingEntriesType0Max());
                log.println("Routing entries type 0 min: " + DataCollector.getRoutingEntriesType0Min());
                log.println("Routing entries type 0 avg: " + DataCollector.getRoutingEntriesType0Avg());
                log.println();
                log.println("Routing entries type 1 max: " + DataCollector.getRoutingEntriesType1Max());
                log.println("Routing entries type 1 min: " + DataCollector.getRoutingEntriesType1Min());
                log.println("Routing entries type 1 avg: " + DataCollector.getRoutingEntriesType1Avg());
                log.println();
                // The CSV row has no header line and follows this fixed field order. Adding or
                // moving a field shifts every later column against rows already appended to the
                // same file.
                file.print(DataCollector.clusters + ",");
                file.print(DataCollector.prob + ",");
                file.print(DataCollector.peersTotalArray[DataCollector.transTime] + ",");
                file.print(DataCollector.peersTotal + ",");
                file.print(DataCollector.totalTime + ",");
                file.print(DataCollector.transTime + ",");
                file.print(DataCollector.peersArriveTransient + ",");
                file.print(DataCollector.peersArriveStat + ",");
                file.print(DataCollector.peersLeaveStat + ",");
                file.print(DataCollector.meanInitRate + ",");
                file.print(DataCollector.meanALRate + ",");
                file.print(DataCollector.peersJoin + ",");
                file.print(DataCollector.peersLeave + ",");
                file.print(DataCollector.peersStore + ",");
                file.print(DataCollector.peersLookup + ",");
                file.print(DataCollector.getNumOpJoin() + ",");
                file.print(DataCollector.getNumOpJoinSuccess() + ",");
                file.print(DataCollector.getNumOpJoinFail() + ",");
                file.print(DataCollector.getNumOpNodeLookup() + ",");
                file.print(DataCollector.getNumOpNodeLookupSuccess() + ",");
                file.print(DataCollector.getNumOpNodeLookupFail() + ",");
                file.print(DataCollector.getNumOpValueLookup() + ",");
                file.print(DataCollector.getNumOpValueLookupSuccess() + ",");
                file.print(DataCollector.getNumOpValueLookupFail() + ",");
                file.print(DataCollector.getNumOpStore() + ",");
                file.print(DataCollector.getNumOpStoreSuccess() + ",");
                file.print(DataCollector.getNumOpStoreFail() + ",");
                file.print(DataCollector.getNumHopsStoreMax() + ",");
                file.print(DataCollector.getNumHopsStoreMin() + ",");
                file.print(DataCollector.getNumHopsStoreAvg() + ",");
                file.print(DataCollector.getNumHopsNodeLookupMax() + ",");
                file.print(DataCollector.getNumHopsNodeLookupMin() + ",");
                file.print(DataCollector.getNumHopsNodeLookupAvg() + ",");
                file.print(DataCollector.getNumHopsSuperNodeLookupMax() + ",");
                file.print(DataCollector.getNumHopsSuperNodeLookupMin() + ",");
                file.print(DataCollector.getNumHopsSuperNodeLookupAvg() + ",");
                file.print(DataCollector.getNumHopsClusterNodeLookupMax() + ",");
                file.print(DataCollector.getNumHopsClusterNodeLookupMin() + ",");
                file.print(DataCollector.getNumHopsClusterNodeLookupAvg() + ",");
                file.print(DataCollector.getNumHopsValueLookupMax() + ",");
                file.print(DataCollector.getNumHopsValueLookupMin() + ",");
                file.print(DataCollector.getNumHopsValueLookupAvg() + ",");
                file.print(DataCollector.getNumHopsSuperValueLookupMax() + ",");
                file.print(DataCollector.getNumHopsSuperValueLookupMin() + ",");
                file.print(DataCollector.getNumHopsSuperValueLookupAvg() + ",");
                file.print(DataCollector.getNumHopsClusterValueLookupMax() + ",");
                file.print(DataCollector.getNumHopsClusterValueLookupMin() + ",");
                file.print(DataCollector.getNumHopsClusterValueLookupAvg() + ",");
                file.print(DataCollector.getNumHopsMax() + ",");
                file.print(DataCollector.getNumHopsMin() + ",");
                file.print(DataCollector.getNumHopsAvg() + ",");
                file.print(DataCollector.getDurationStoreMax() + ",");
                file.print(DataCollector.getDurationStoreMin() + ",");
                file.print(DataCollector.getDurationStoreAvg() + ",");
                file.print(DataCollector.getDurationNodeLookupMax() + ",");
                file.print(DataCollector.getDurationNodeLookupMin() + ",");
                file.print(DataCollector.getDurationNodeLookupAvg() + ",");
                file.print(DataCollector.getDurationValueLookupMax() + ",");
                file.print(DataCollector.getDurationValueLookupMin() + ",");
                file.print(DataCollector.getDurationValueLookupAvg() + ",");
                file.print(DataCollector.getDurationMax() + ",");
                file.print(DataCollector.getDurationMin() + ",");
                file.print(DataCollector.getDurationAvg() + ",");
                file.print(DataCollector.getRoutingEntriesMax() + ",");
                file.print(DataCollector.getRoutingEntriesMin() + ",");
                file.print(DataCollector.getRoutingEntriesAvg() + ",");
                file.print(DataCollector.getRoutingEntriesType0Max() + ",");
                file.print(DataCollector.getRoutingEntriesType0Min() + ",");
                file.print(DataCollector.getRoutingEntriesType0Avg() + ",");
                file.print(DataCollector.getRoutingEntriesType1Max() + ",");
                file.print(DataCollector.getRoutingEntriesType1Min() + ",");
                // The last field has no trailing comma, and the row ends with a newline written
                // separately.
                file.print(DataCollector.getRoutingEntriesType1Avg());
                file.print("\n");
        }

}
