/*
 * Gathers statistics about a simulated overlay run in static counters and writes them to two
 * report streams. CollectInit must run first: it opens a .log and a .csv stream and creates the
 * node list, which addNode and every other method then use. Each CollectData overload passes its
 * arguments to recordData, which updates the counters for that event type, and then writes one
 * event line to the log unless ignore excludes the type. At the end, displayStatistics derives
 * ratios, hop means, variances and child counts from the counters and the registered nodes. It
 * prints a readable summary to the log and appends one comma-separated row to the csv. CollectInit
 * does not reset the counters, so repeated runs in one JVM keep accumulating them.
 */
package org.ixvanex.p2psim.overlay.mpastry.data;

import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mscribe.MScribeNode;

/**
 * This class collects data about the overlay execution.
 * 
 */
public class DataCollector {
	/**
	 * Every constant here also appears in the ignore list, so as the code stands these events only
	 * update counters and never produce per-event log lines.
	 */
	public enum DataType {
		SCRIBE_JOIN,
		SCRIBE_JOIN_SUCCESS,
		SCRIBE_JOIN_FAIL,
		SCRIBE_REJECT,
		SCRIBE_RETRY,
		PASTRY_STAT_JOIN,
	};
	
	/**
	 * Log stream for event lines and the summary; it stays null until CollectInit runs.
	 */
	private static PrintStream file;
	/**
	 * Csv stream that receives one row per displayStatistics call.
	 */
	private static PrintStream data;
	
	private static int scribeJoinNum = 0;
	private static int scribeJoinSuccessNum = 0;
	private static int scribeJoinFailNum = 0;
	/**
	 * Starts at Integer.MAX_VALUE so the first recorded hop replaces it; if no join ever succeeds,
	 * that value is what gets printed.
	 */
	private static int scribeHopMin = Integer.MAX_VALUE;
	private static int scribeHopMax = 0;
	private static long scribeHopSum = 0;
	/**
	 * The sum of squares is kept together with the plain sum so the variance can be computed at
	 * the end without storing each sample.
	 */
	private static long scribeHopSumSq = 0;
	private static int scribeHopNum = 0;
	private static int scribeReject = 0;
	private static int scribeRetry = 0;
	
	/**
	 * Pastry join hop statistics, kept the same way as the tree join ones above.
	 */
	private static int pastryHopMin = Integer.MAX_VALUE;
	private static int pastryHopMax = 0;
	private static long pastryHopSum = 0;
	private static long pastryHopSumSq = 0;
	private static int pastryHopNum = 0;
	
	/**
	 * Order matters: displayStatistics reads entries 0, 1 and 2 as the roots of trees 0, 1 and 2,
	 * and every later entry as a peer.
	 */
	private static List<MScribeNode> nodes;
	
	/**************************************************************************
	 * Initialize a PrintStream object with the right properties.
	 * Initialize node list.
	 **************************************************************************/
	public static void CollectInit(String fileName, int hashSize) {
		try {
			// The .log is overwritten on each init while the .csv is appended, so the csv gains
			// one row per run. If opening fails the start ends here with its message.
			file = new PrintStream(new FileOutputStream(fileName + ".log", false));
			data = new PrintStream(new FileOutputStream(fileName + ".csv", true));
		} catch (FileNotFoundException ex) {
			Logger.getLogger(DataCollector.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalArgumentException("Cannot open the report " + ex.getMessage(), ex);
		}
			
		// Each init replaces the list, which drops any nodes registered before it.
		nodes = new ArrayList<MScribeNode>();
	}

	/**************************************************************************
	 * Tell whether the given type is kept out of the log file.
	 **************************************************************************/
	public static boolean ignore(DataType type) {
		// Enum values are matched by identity, so the scan returns true exactly for the types
		// listed here.
		DataType[] ignoreList = { DataType.SCRIBE_JOIN,
								  DataType.SCRIBE_JOIN_SUCCESS,
								  DataType.SCRIBE_JOIN_FAIL,
								  DataType.SCRIBE_REJECT,
								  DataType.SCRIBE_RETRY,
								  DataType.PASTRY_STAT_JOIN};
		for (byte index = 0 ; index < ignoreList.length ; index++) {
			if (type == ignoreList[index]) {
				return true;
			}
		}
		
		return false;
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type) {
		
		// recordData runs before the ignore check, so counters are updated even for types kept out
		// of the log. Unused name slots get "" and unused values get null.
		recordData(node, type, "", null, "", null, "", null, "", null, "", null, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		// The time comes from the simulator scheduler, and node and values are written through
		// string concatenation, so a null shows up as "null".
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name=param'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name, Object param) {
		
		// With only one pair the hop slots are null, so passing SCRIBE_JOIN_SUCCESS or
		// PASTRY_STAT_JOIN here ends in a NullPointerException when recordData unboxes the hop.
		recordData(node, type, name, param, "", null, "", null, "", null, "", null, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name + "=" + param);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name1=param1 name2=param2'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name1, Object param1, String name2, Object param2) {
		
		recordData(node, type, name1, param1, name2, param2, "", null, "", null, "", null, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name1 + "=" + param1 + " " +
					name2 + "=" + param2);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name1=param1 name2=param2 name3=param3'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name1, Object param1, String name2, Object param2,
								   String name3, Object param3) {
		
		recordData(node, type, name1, param1, name2, param2, name3, param3, "", null, "", null, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name1 + "=" + param1 + " " +
					name2 + "=" + param2 + " " +
					name3 + "=" + param3);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name1=param1 name2=param2 name3=param3
	 * name4=param4'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name1, Object param1, String name2, Object param2,
								   String name3, Object param3, String name4, Object param4) {
		
		// This is the smallest overload whose fourth value can carry the hop that PASTRY_STAT_JOIN
		// needs.
		recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, "", null, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name1 + "=" + param1 + " " +
					name2 + "=" + param2 + " " +
					name3 + "=" + param3 + " " +
					name4 + "=" + param4);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name1=param1 name2=param2 name3=param3
	 * name4=param4 name5=param5'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name1, Object param1, String name2, Object param2,
								   String name3, Object param3, String name4, Object param4,
								   String name5, Object param5) {
		
		recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, name5, param5, "", null);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name1 + "=" + param1 + " " +
					name2 + "=" + param2 + " " +
					name3 + "=" + param3 + " " +
					name4 + "=" + param4 + " " +
					name5 + "=" + param5);
	}
	
	/**************************************************************************
	 * Print the given DataType arguments into a PrintStream with the form:
	 * 'currentTime node type name1=param1 name2=param2 name3=param3
	 * name4=param4 name5=param5 name6=param6'.
	 **************************************************************************/
	public static void CollectData(MPastryOverlayNode node, DataType type,
								   String name1, Object param1, String name2, Object param2,
								   String name3, Object param3, String name4, Object param4,
								   String name5, Object param5, String name6, Object param6) {
		
		// This is the only overload whose sixth value can carry the hop read for
		// SCRIBE_JOIN_SUCCESS.
		recordData(node, type, name1, param1, name2, param2, name3, param3, name4, param4, name5, param5, name6, param6);
		
		if (ignore(type)) {
			return;
		}
		
		
		file.println(Scheduler.getScheduler().getCurrentTime() + " " +
					node + " " + type + " " +
					name1 + "=" + param1 + " " +
					name2 + "=" + param2 + " " +
					name3 + "=" + param3 + " " +
					name4 + "=" + param4 + " " +
					name5 + "=" + param5 + " " +
					name6 + "=" + param6);
	}
	
	/**************************************************************************
	 * Update the statistics counters for the given DataType.
	 **************************************************************************/
	private static void recordData(MPastryOverlayNode node, DataType type,
			String name1, Object param1, String name2, Object param2,
			String name3, Object param3, String name4, Object param4,
			String name5, Object param5, String name6, Object param6) {
		
		// SCRIBE_JOIN, SCRIBE_JOIN_FAIL, SCRIBE_REJECT and SCRIBE_RETRY only count events; just
		// the two hop-carrying types read a value.
		switch (type) {
		case SCRIBE_JOIN:
			scribeJoinNum++;
			break;
		case SCRIBE_JOIN_SUCCESS:
			scribeJoinSuccessNum++;
			// The sixth value must be an Integer. Example: hops 2, 3 and 5 give min 2, max 5, sum
			// 10, sum of squares 38 and count 3.
			Integer hop = (Integer) param6;
			if (scribeHopMin > hop) {
				scribeHopMin = hop;
			}
			if (scribeHopMax < hop) {
				scribeHopMax = hop;
			}
			scribeHopSum += hop;
			scribeHopSumSq += hop * hop;
			scribeHopNum++;
			break;
		case SCRIBE_JOIN_FAIL:
			scribeJoinFailNum++;
			break;
		case PASTRY_STAT_JOIN:
			// The Pastry hop is read from the fourth value, so callers must put it in that
			// position.
			Integer hopP = (Integer) param4;
			if (pastryHopMin > hopP) {
				pastryHopMin = hopP;
			}
			if (pastryHopMax < hopP) {
				pastryHopMax = hopP;
			}
			pastryHopSum += hopP;
			pastryHopSumSq += hopP * hopP;
			pastryHopNum++;
			break;
		case SCRIBE_REJECT:
			scribeReject++;
			break;
		case SCRIBE_RETRY:
			scribeRetry++;
			break;
		}
	}
	
	/**************************************************************************
	 * Collect and print statistics of a finalized execution
	 **************************************************************************/
	public static void displayStatistics() {
		// Calculate values
		int scribeJoinCompNum = scribeJoinSuccessNum + scribeJoinFailNum;
		// The ratios are fractions between 0 and 1. Example: 8 successes and 2 failures give 0.8
		// and 0.2. If no join completed the divisor is 0, and the double division yields NaN.
		double scribeJoinSuccessRatio = (double) scribeJoinSuccessNum / scribeJoinCompNum;
		double scribeJoinFailRatio = (double) scribeJoinFailNum / scribeJoinCompNum;
		// The mean is NaN when no successful join was recorded.
		double scribeHopMean = (double) scribeHopSum / scribeHopNum;
		// Sample variance: (sum(x^2) - mean * sum(x)) / (n - 1)
		double scribeHopVar = (scribeHopSumSq - scribeHopMean * scribeHopSum) / (scribeHopNum - 1);
		// With hops 2, 3 and 5, the mean is 10/3 and the variance is (38 - 33.33)/2 ≈ 2.33, giving
		// a standard deviation of about 1.53. A single sample divides 0 by 0, which gives NaN.
		double scribeHopStd = Math.sqrt(scribeHopVar);
		double pastryHopMean = (double) pastryHopSum / pastryHopNum;
		double pastryHopVar = (pastryHopSumSq - pastryHopMean * pastryHopSum) / (pastryHopNum - 1);
		double pastryHopStd = Math.sqrt(pastryHopVar);
		// Per-priority child totals, summed over non-root peers only.
		int pri0Children = 0;
		int pri1Children = 0;
		int pri2Children = 0;
		
		// Print values
		file.println("Peers: " + nodes.size());
		// The expected count assumes each of the nodes.size()-3 peers joins three trees; for
		// example, 10 nodes give 21.
		file.println("\nTree Join count (total): " + (nodes.size() - 3) * 3);
		file.println("Tree Join count (started): " + scribeJoinNum);
		file.println("Tree Join count (success & failed): " + scribeJoinCompNum);
		file.println("Tree Join Success count: " + scribeJoinSuccessNum);
		file.println("Tree Join Fail count: " + scribeJoinFailNum);
		file.println("Tree Join Reject count: " + scribeReject);
		file.println("Tree Join Retry count: " + scribeRetry);
		file.println("\nTree Join success ratio (%): " + scribeJoinSuccessRatio);
		file.println("Tree Join fail ratio (%): " + scribeJoinFailRatio);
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
		// This needs at least three registered nodes, or get throws IndexOutOfBoundsException. The
		// percentage is relative to the peer count, and with exactly three nodes the double
		// division by zero yields Infinity or NaN.
		file.println("\nRoot HP children (total): " + nodes.get(0).getTrees()[0].getChildren().size() +
								" (" + 100.0 * nodes.get(0).getTrees()[0].getChildren().size() / (nodes.size() - 3) + " %)");
		file.println("Root MP children (total): " + nodes.get(1).getTrees()[1].getChildren().size() +
								" (" + 100.0 * nodes.get(1).getTrees()[1].getChildren().size() / (nodes.size() - 3) + " %)");
		file.println("Root LP children (total): " + nodes.get(2).getTrees()[2].getChildren().size() +
								" (" + 100.0 * nodes.get(2).getTrees()[2].getChildren().size() / (nodes.size() - 3) + " %)");
		// Starting at index 3 leaves the three roots out of the peer totals.
		for (int index = 3 ; index < nodes.size() ; index++) {
			pri0Children += nodes.get(index).getTrees()[0].getChildren().size();
			pri1Children += nodes.get(index).getTrees()[1].getChildren().size();
			pri2Children += nodes.get(index).getTrees()[2].getChildren().size();
		}
		// Example: 14 HP children among 7 peers prints 200.0 %, since a peer can have several
		// children.
		file.println("\nPeer HP children: " + pri0Children + " (" + 100.0 * pri0Children / (nodes.size() - 3) + " %)");
		file.println("Peer MP children: " + pri1Children + " (" + 100.0 * pri1Children / (nodes.size() - 3) + " %)");
		file.println("Peer LP children: " + pri2Children + " (" + 100.0 * pri2Children / (nodes.size() - 3) + " %)");
		
		// The csv columns follow the same order as the log summary, but the root and peer shares
		// in this row are fractions rather than percentages.
		data.print(nodes.size() + ",");
		data.print((nodes.size() - 3) * 3 + ",");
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
		data.print((nodes.get(0).getTrees()[0].getChildren().size() / (double)(nodes.size() - 3)) + ",");
		data.print((nodes.get(1).getTrees()[1].getChildren().size() / (double)(nodes.size() - 3)) + ",");
		data.print((nodes.get(2).getTrees()[2].getChildren().size() / (double)(nodes.size() - 3)) + ",");
		data.print(pri0Children + ",");
		data.print(pri1Children + ",");
		data.print(pri2Children + ",");
		data.print((pri0Children / (double)(nodes.size() - 3)) + ",");
		data.print((pri1Children / (double)(nodes.size() - 3)) + ",");
		// The last value has no trailing comma, and the newline that follows ends the row. No
		// header line is ever written.
		data.print((pri2Children / (double)(nodes.size() - 3)));
		data.print("\n");
	}
	
	/**
	 * @return the file
	 */
	public static PrintStream getFile() {
		// Lets other code write into the same log; it returns null before CollectInit.
		return file;
	}
	
	/**
	 * @param node node to add to the list
	 */
	public static void addNode(MScribeNode node) {
		// Requires CollectInit first, since nodes is null until then. The first three nodes added
		// become the roots that displayStatistics reports.
		nodes.add(node);
	}
}
