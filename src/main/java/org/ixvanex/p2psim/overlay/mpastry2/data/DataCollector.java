/*
 * Gathers statistics for a simulation run in static state shared by every caller: the CollectData
 * overloads feed each event through recordData, which updates join and hop counters, and addNode
 * keeps the tree nodes whose trees are read at the end. CollectInit must run first, because it
 * opens both output streams and creates the node list and the depth histogram, and every other
 * method uses them. displayStatistics then writes a readable summary to the log stream and appends
 * one comma-separated row to the statistics stream. Its figures treat the first three nodes added
 * as the roots of trees 0, 1 and 2, and every later node as an ordinary peer.
 */
package org.ixvanex.p2psim.overlay.mpastry2.data;

import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mscribe2.MScribeNode;

public class DataCollector {

    /**
     * Log stream, opened in overwrite mode by CollectInit; it stays null until CollectInit has
     * run.
     */
    private static PrintStream file;
    /**
     * Statistics stream, opened in append mode, so each run adds one row after the rows of earlier
     * runs.
     */
    private static PrintStream data;

    /**
     * Each constant selects one counter update in recordData and the label written in a log line;
     * REJECT and RETRY only count events, while the two join-hop types also read a hop count from
     * a fixed parameter slot.
     */
    public static enum DataType {
        /* Scribe */
        SCRIBE_JOIN,
        SCRIBE_JOIN_SUCCESS,
        SCRIBE_JOIN_FAIL,
        SCRIBE_REJECT,
        SCRIBE_RETRY,

        PASTRY_STAT_JOIN,
    }

    private static int scribeJoinNum = 0;           // Number of peers that started joining
    private static int scribeJoinSuccessNum = 0;    // Number of peers that joined
    private static int scribeJoinFailNum = 0;       // Number of peers left unjoined
    /**
     * Starts at Integer.MAX_VALUE so the first sample always replaces it; if no successful join is
     * ever recorded, this value is what gets printed.
     */
    private static int scribeHopMin = Integer.MAX_VALUE; // Minimum number of hops to join
    private static int scribeHopMax = 0;            // Maximum number of hops to join
    private static long scribeHopSum = 0;           // Total number of hops to join (used for mean)
    private static long scribeHopSumSq = 0;         // Total squared hops to join (used for std. dev.)
    private static int scribeHopNum = 0;            // Total number of join messages (used for count)
    private static int scribeReject = 0;            // Total number of reject messages
    private static int scribeRetry = 0;             // Total number of retry messages

    /**
     * Same starting rule as the tree minimum: it stays at Integer.MAX_VALUE until a
     * PASTRY_STAT_JOIN sample arrives.
     */
    private static int pastryHopMin = Integer.MAX_VALUE; // Minimum number of hops to join
    private static int pastryHopMax = 0;            // Maximum number of hops to join
    private static long pastryHopSum = 0;           // Total number of hops to join (used for mean)
    private static long pastryHopSumSq = 0;         // Total squared hops to join (used for std. dev.)
    private static int pastryHopNum = 0;            // Total number of join messages (used for count)

    private static List<MScribeNode> nodes;         // Scribe data needed at end of simulation
    /**
     * Histogram indexed by tree level; only levels below 256 are counted, so the array size sets
     * the deepest level that can be reported.
     */
    private static int[] scribeTreeDepth;           // The depth of nodes in the scribe trees

    /**
     * Open the files for collecting data.
     * @param filename the base filename; the log is written to filename.log (overwritten)
     * and the statistics are appended to filename.csv
     */
    public static void CollectInit(String filename, int hashSize) {
        // If either stream fails to open, the failure is logged and rethrown as
        // IllegalArgumentException, so the caller never proceeds with a null stream.
        try {
            file = new PrintStream(new FileOutputStream(filename + ".log", false));
            data = new PrintStream(new FileOutputStream(filename + ".csv", true));
        } catch(FileNotFoundException ex) {
            // Later writes depend on both streams having opened, so the start ends here.
            Logger.getLogger(DataCollector.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException("Cannot open the report " + ex.getMessage(), ex);
        }
        // Only the node list and the histogram are created fresh here; the counters keep whatever
        // values they held before a repeated call.
        nodes = new ArrayList<>();
        scribeTreeDepth = new int[256];
    }

    /**
     * Checks to see if data is to be ignored based on the ignore list.
     * @param type the identifier to all collected data of the same type.
     * @return if the data should be ignored.
     */
    public static boolean ignore(DataType type) {
        // The list is rebuilt on every call and holds every DataType constant, so with this list
        // each type is ignored and no CollectData overload writes an event line to the log.
        DataType[] ignoreList = {
            DataType.SCRIBE_JOIN,
            DataType.SCRIBE_JOIN_SUCCESS,
            DataType.SCRIBE_JOIN_FAIL,
            DataType.SCRIBE_REJECT,
            DataType.SCRIBE_RETRY,
            DataType.PASTRY_STAT_JOIN,
        };
        // Linear scan by identity; an enum value matches itself, so the method returns true as
        // soon as the type appears in the list.
        for( byte index = 0; index < ignoreList.length; index ++ ) {
            if( type == ignoreList[index] ) return true;
        }
        return false;
    }

    /**
     * Collect data that can be filtered for later analysis and only needs time and PeerID.
     * @param type the identifier to all collected data of the same type.
     */
    public static void CollectData(MPastryOverlayNode node, DataType type) {
        // Counters are updated before the ignore check, so statistics still grow for types whose
        // log lines are suppressed.
        recordData(node, type,
            "", null,
            "", null,
            "", null,
            "", null,
            "", null,
            "", null
        );
        if( ignore(type) ) return;
        // Log lines follow the pattern "time node type", and the overloads below add "name=value"
        // pairs after a space.
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type
        );
    }


    /**
     * Collect data that can be filtered for later analysis and has one parameter value.
     * @param type the identifier to all collected data of the same type.
     * @param p1_name the name for the value of the data (e.g. "UsedMemory")
     * @param p1_value the value to be stored.
     */
    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value) {
        // Unused pairs are passed as an empty name with a null value; recordData only reads the
        // slot that matches the event type.
        recordData(node, type,
            p1_name, p1_value,
            "", null,
            "", null,
            "", null,
            "", null,
            "", null
        );
        
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value
        );
    }

    /**
     * Same as the single-pair overload but with two name/value pairs; statistics are recorded
     * first and the log line is written only for types that are not ignored.
     */
    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value) {
        recordData(node, type,
            p1_name, p1_value,
            p2_name, p2_value,
            "", null,
            "", null,
            "", null,
            "", null
        );
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value + " " +
            p2_name + "=" + p2_value
        );
    }

    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value,
            String p3_name, Object p3_value) {
        recordData(node, type,
            p1_name, p1_value,
            p2_name, p2_value,
            p3_name, p3_value,
            "", null,
            "", null,
            "", null
        );
        
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value + " " +
            p2_name + "=" + p2_value + " " +
            p3_name + "=" + p3_value
        );
    }

    /**
     * A PASTRY_STAT_JOIN event needs this or the longer overload, because recordData takes its hop
     * count from the fourth value.
     */
    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value,
            String p3_name, Object p3_value,
            String p4_name, Object p4_value) {
        recordData(node, type,
            p1_name, p1_value,
            p2_name, p2_value,
            p3_name, p3_value,
            p4_name, p4_value,
            "", null,
            "", null
        );
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value + " " +
            p2_name + "=" + p2_value + " " +
            p3_name + "=" + p3_value + " " +
            p4_name + "=" + p4_value
        );
    }

    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value,
            String p3_name, Object p3_value,
            String p4_name, Object p4_value,
            String p5_name, Object p5_value) {
        recordData(node, type,
            p1_name, p1_value,
            p2_name, p2_value,
            p3_name, p3_value,
            p4_name, p4_value,
            p5_name, p5_value,
            "", null
        );
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value + " " +
            p2_name + "=" + p2_value + " " +
            p3_name + "=" + p3_value + " " +
            p4_name + "=" + p4_value + " " +
            p5_name + "=" + p5_value
        );
    }

    /**
     * Only this overload can carry a sixth value, so a SCRIBE_JOIN_SUCCESS event must be recorded
     * through it with an Integer hop count in that slot.
     */
    public static void CollectData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value,
            String p3_name, Object p3_value,
            String p4_name, Object p4_value,
            String p5_name, Object p5_value,
            String p6_name, Object p6_value) {
        recordData(node, type,
            p1_name, p1_value,
            p2_name, p2_value,
            p3_name, p3_value,
            p4_name, p4_value,
            p5_name, p5_value,
            p6_name, p6_value
        );
        if( ignore(type) ) return;
        file.println(
            Scheduler.getScheduler().getCurrentTime() + " " +
            node + " " +
            type + " " +
            p1_name + "=" + p1_value + " " +
            p2_name + "=" + p2_value + " " +
            p3_name + "=" + p3_value + " " +
            p4_name + "=" + p4_value + " " +
            p5_name + "=" + p5_value + " " +
            p6_name + "=" + p6_value
        );
    }

    /**
     * Counter updates are selected by event type; the hop-based cases cast a fixed parameter slot
     * to Integer, so a missing or non-Integer value in that slot throws when it is cast or
     * unboxed.
     */
    private static void recordData(MPastryOverlayNode node, DataType type,
            String p1_name, Object p1_value,
            String p2_name, Object p2_value,
            String p3_name, Object p3_value,
            String p4_name, Object p4_value,
            String p5_name, Object p5_value,
            String p6_name, Object p6_value) {
        
        Integer hop = 0;

        switch( type ) {

            case SCRIBE_JOIN:
                ++ scribeJoinNum;
                break;

            case SCRIBE_JOIN_SUCCESS:
                ++ scribeJoinSuccessNum;
                // Hop count comes from the sixth value; min, max, sum, sum of squares and count
                // are all updated so that displayStatistics can derive the mean and the variance
                // without keeping every sample.
                hop = (Integer) p6_value;
                if( scribeHopMin > hop ) scribeHopMin = hop;
                if( scribeHopMax < hop ) scribeHopMax = hop;
                scribeHopSum += hop;
                // The product is computed in int and then added to the long total.
                scribeHopSumSq += hop*hop;
                ++ scribeHopNum;
                break;

            case SCRIBE_JOIN_FAIL:
                ++ scribeJoinFailNum;
                break;

            case PASTRY_STAT_JOIN:
                // The hop count for overlay joins comes from the fourth value and feeds a separate
                // set of min, max, sum, sum of squares and count.
                hop = (Integer) p4_value;
                if( pastryHopMin > hop ) pastryHopMin = hop;
                if( pastryHopMax < hop ) pastryHopMax = hop;
                pastryHopSum += hop;
                pastryHopSumSq += hop*hop;
                ++ pastryHopNum;
                break;

            case SCRIBE_REJECT:
                ++ scribeReject;
                break;

            case SCRIBE_RETRY:
                ++ scribeRetry;
                break;

        }

    }

    /**
     * Displays all computed statistics in the log file and appends them to the csv file.
     *
     */
    public static void displayStatistics() {
        // Completed joins are the successful joins plus the failed ones; started joins that never
        // finished are not part of this total.
        int scribeJoinCompNum = scribeJoinSuccessNum + scribeJoinFailNum;
        // Both ratios share the completed count as denominator; for example 18 successes and 2
        // failures give 0.9 and 0.1, and with no completed joins the double division yields NaN.
        double scribeJoinSuccessRatio = (double) scribeJoinSuccessNum/scribeJoinCompNum;
        double scribeJoinFailRatio = (double) scribeJoinFailNum/scribeJoinCompNum;
        double scribeHopMean = (double) scribeHopSum/scribeHopNum;
        // Sample variance from running sums: sumSq minus sum times mean equals the sum of squared
        // deviations. For hops 2 and 4 the sum is 6, sumSq is 20 and the mean is 3, so (20 - 18) /
        // 1 gives 2.
        double scribeHopVar = (scribeHopSumSq - (scribeHopSum*scribeHopMean))/(scribeHopNum - 1);
        double scribeHopStd = Math.sqrt(scribeHopVar);

        // Pastry hop statistics use the same running-sum formulas as the tree hops above, applied
        // to the PASTRY_STAT_JOIN samples.
        double pastryHopMean = (double) pastryHopSum/pastryHopNum;
        double pastryHopVar = (pastryHopSumSq - (pastryHopSum*pastryHopMean))/(pastryHopNum - 1);
        double pastryHopStd = Math.sqrt(pastryHopVar);

        int pri0Children = 0;
        int pri1Children = 0;
        int pri2Children = 0;

        int maxLevel0 = 0;
        int maxLevel1 = 0;
        int maxLevel2 = 0;

        // At least three nodes must have been added before this runs, because the root lines below
        // read indices 0, 1 and 2.
        file.println("Peers: " + nodes.size());
        // The expected join total assumes that every non-root peer joins all three trees; for
        // example 10 peers give (10 - 3) * 3 = 21.
        file.println("\nTree Join count (total): " + ((nodes.size()-3)*3));
        file.println("Tree Join count (started): " + scribeJoinNum);
        file.println("Tree Join count (success & failed): " + scribeJoinCompNum);
        file.println("Tree Join Success count: " + scribeJoinSuccessNum);
        file.println("Tree Join Fail count: " + scribeJoinFailNum);
        file.println("Tree Join Reject count: " + scribeReject);
        file.println("Tree Join Retry count: " + scribeRetry);

        file.println("\nTree Join success ratio: " + 100.0*scribeJoinSuccessRatio + " %");
        file.println("Tree Join fail ratio: " + 100.0*scribeJoinFailRatio + " %");

        file.println("\nTree Join hop count min: " + scribeHopMin);
        file.println("Tree Join hop count max: " + scribeHopMax);
        file.println("Tree Join hop count mean: " + scribeHopMean);
        file.println("Tree Join hop count variance: " + scribeHopVar);
        file.println("Tree Join hop count standard dev: " + scribeHopStd);

        file.println("\nPastry Join hop count min: " + pastryHopMin);
        file.println("Pastry Join hop count max: " + pastryHopMax);
        file.println("Pastry Join hop count mean: " + pastryHopMean);
        file.println("Pastry Join hop count variance: " + pastryHopVar);
        file.println("Pastry Join hop count standard dev: " + pastryHopStd);

        // Each root line reads only the tree that node is root of, so node 0 gives tree 0, node 1
        // gives tree 1 and node 2 gives tree 2, and the percentage is taken against the number of
        // non-root peers.
        file.println("\nRoot HP children (total): " + nodes.get(0).getTrees()[0].getChildren().size() + " (" + (100.0*nodes.get(0).getTrees()[0].getChildren().size()/(nodes.size()-3)) + " %)");
        file.println("Root MP children (total): " + nodes.get(1).getTrees()[1].getChildren().size() + " (" + (100.0*nodes.get(1).getTrees()[1].getChildren().size()/(nodes.size()-3)) + " %)");
        file.println("Root LP children (total): " + nodes.get(2).getTrees()[2].getChildren().size() + " (" + (100.0*nodes.get(2).getTrees()[2].getChildren().size()/(nodes.size()-3)) + " %)");

        // The loop starts at index 3 to skip the three roots; it sums child counts per tree,
        // tracks the deepest level, and fills the depth histogram.
        for( int index = 3; index < nodes.size(); index ++ ) {
            pri0Children += nodes.get(index).getTrees()[0].getChildren().size();
            pri1Children += nodes.get(index).getTrees()[1].getChildren().size();
            pri2Children += nodes.get(index).getTrees()[2].getChildren().size();

            if( maxLevel0 < nodes.get(index).getTrees()[0].getLevel() ) maxLevel0 = nodes.get(index).getTrees()[0].getLevel();
            if( maxLevel1 < nodes.get(index).getTrees()[1].getLevel() ) maxLevel1 = nodes.get(index).getTrees()[1].getLevel();
            if( maxLevel2 < nodes.get(index).getTrees()[2].getLevel() ) maxLevel2 = nodes.get(index).getTrees()[2].getLevel();

            // Each peer adds one count per tree at its level, so a peer at level 2 in every tree
            // adds 3 to scribeTreeDepth[2].
            if( nodes.get(index).getTrees()[0].getLevel() < 256 ) ++ scribeTreeDepth[nodes.get(index).getTrees()[0].getLevel()];
            if( nodes.get(index).getTrees()[1].getLevel() < 256 ) ++ scribeTreeDepth[nodes.get(index).getTrees()[1].getLevel()];
            if( nodes.get(index).getTrees()[2].getLevel() < 256 ) ++ scribeTreeDepth[nodes.get(index).getTrees()[2].getLevel()];
        }

        file.println("\nPeer HP children: " + pri0Children + " (" + 100.0*pri0Children/(nodes.size()-3) + " %)");
        file.println("Peer MP children: " + pri1Children + " (" + 100.0*pri1Children/(nodes.size()-3) + " %)");
        file.println("Peer LP children: " + pri2Children + " (" + 100.0*pri2Children/(nodes.size()-3) + " %)");

        file.println("\nTotal root children: " + (nodes.get(0).getTrees()[0].getChildren().size()+nodes.get(1).getTrees()[1].getChildren().size()+nodes.get(2).getTrees()[2].getChildren().size()));
        // Root children are taken as a share of successful joins rather than of peers.
        file.println("Percent root children: " + 100.0*(nodes.get(0).getTrees()[0].getChildren().size()+nodes.get(1).getTrees()[1].getChildren().size()+nodes.get(2).getTrees()[2].getChildren().size())/scribeJoinSuccessNum + " %");

        file.println("\nTree HP depth: " + maxLevel0);
        file.println("Tree MP depth: " + maxLevel1);
        file.println("Tree LP depth: " + maxLevel2);

        file.println();
        // Printing starts at depth 1 and stops at the first depth with no nodes; for example
        // counts at depths 1, 2 and 4 print only depths 1 and 2.
        for( int index = 1; index < 256; index ++ ) {
            if( scribeTreeDepth[index] == 0 ) break;
            file.println("Nodes at depth " + index + " : " + scribeTreeDepth[index]);
        }

        // The row holds 37 fixed fields in the same order as the log summary, with ratios written
        // as fractions instead of percentages, followed by the same stretch of depth counts the
        // log shows.
        data.print(nodes.size() + ",");
        data.print(((nodes.size()-3)*3) + ",");
        data.print(scribeJoinNum + ",");
        data.print(scribeJoinCompNum + ",");
        data.print(scribeJoinSuccessNum + ",");
        data.print(scribeJoinFailNum + ",");
        data.print(scribeReject + ",");
        data.print(scribeRetry + ",");
        data.print(scribeJoinSuccessRatio + ",");
        data.print(scribeJoinFailRatio + ",");
        data.print(scribeHopMin + ",");
        data.print(scribeHopMax + ",");
        data.print(scribeHopMean + ",");
        data.print(scribeHopVar + ",");
        data.print(scribeHopStd + ",");
        data.print(pastryHopMin + ",");
        data.print(pastryHopMax + ",");
        data.print(pastryHopMean + ",");
        data.print(pastryHopVar + ",");
        data.print(pastryHopStd + ",");
        data.print(nodes.get(0).getTrees()[0].getChildren().size() + ",");
        data.print(nodes.get(1).getTrees()[1].getChildren().size() + ",");
        data.print(nodes.get(2).getTrees()[2].getChildren().size() + ",");
        data.print((double) nodes.get(0).getTrees()[0].getChildren().size()/(nodes.size()-3) + ",");
        data.print((double) nodes.get(1).getTrees()[1].getChildren().size()/(nodes.size()-3) + ",");
        data.print((double) nodes.get(2).getTrees()[2].getChildren().size()/(nodes.size()-3) + ",");
        data.print(pri0Children + ",");
        data.print(pri1Children + ",");
        data.print(pri2Children + ",");
        data.print((double) pri0Children/(nodes.size()-3) + ",");
        data.print((double) pri1Children/(nodes.size()-3) + ",");
        data.print((double) pri2Children/(nodes.size()-3) + ",");
        data.print((nodes.get(0).getTrees()[0].getChildren().size()+nodes.get(1).getTrees()[1].getChildren().size()+nodes.get(2).getTrees()[2].getChildren().size()) + ",");
        data.print((double) (nodes.get(0).getTrees()[0].getChildren().size()+nodes.get(1).getTrees()[1].getChildren().size()+nodes.get(2).getTrees()[2].getChildren().size())/scribeJoinSuccessNum + ",");
        data.print(maxLevel0 + ",");
        data.print(maxLevel1 + ",");
        data.print(maxLevel2);

        // The number of depth columns depends on the run, so rows from different runs can differ
        // in length.
        for( int index = 1; index < 256; index ++ ) {
            if( scribeTreeDepth[index] == 0 ) break;
            data.print("," + scribeTreeDepth[index]);
        }
        // The newline ends this run's row, so the next run's statistics start on a fresh line of
        // the appended file.
        data.print("\n");
    }

    /**
     * Get the log file.
     * @return the PrintStream that holds file containing all collected data.
     */
    public static PrintStream getFile() {
        // Returns null if CollectInit has not been called yet.
        return file;
    }

    /**
     * Order matters: the first three nodes added are read as the roots of trees 0, 1 and 2 by
     * displayStatistics, and CollectInit must have created the list first.
     */
    public static void addNode(MScribeNode node) {
        nodes.add(node);
    }

}
