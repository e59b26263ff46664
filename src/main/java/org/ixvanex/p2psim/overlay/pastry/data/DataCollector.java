/*
 * Gathers statistics for a simulation that builds three Scribe trees over a Pastry overlay and
 * writes them to two reports, a text .log and a one-row-per-run .csv. CollectInit opens both
 * streams and must come first. addNode then registers Scribe nodes, with the roots of trees 0, 1
 * and 2 at list positions 0, 1 and 2. Each CollectData overload feeds recordData, which updates
 * shared static counters and hop sums, and may also write an event line to the log.
 * displayStatistics finally turns that shared state into means, variances, child shares and a
 * depth histogram for both reports.
 */
package org.ixvanex.p2psim.overlay.pastry.data;

import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.scribe.ScribeNode;

public class DataCollector {
	/**
	 * Text report written by CollectData and displayStatistics and handed out by getFile; null
	 * until CollectInit runs.
	 */
	private static PrintStream file;
	/**
	 * CSV stream; displayStatistics appends one comma-separated row to it per call.
	 */
	private static PrintStream data;
	
	public static enum DataType {SCRIBE_JOIN,
	SCRIBE_JOIN_SUCCESS,
	SCRIBE_JOIN_FAIL,
	SCRIBE_REJECT,
	SCRIBE_RETRY,
	PASTRY_STAT_JOIN
	}
	
	/**
	 * Running totals kept by recordData. They are static and CollectInit does not reset them, so
	 * they are shared by every node and keep growing for as long as the class is loaded.
	 */
	private static int scribeJoinNum = 0;
	private static int scribeJoinSuccessNum = 0;
	private static int scribeJoinFailNum = 0;
	/**
	 * Starts at the largest int so the first sample always lowers it; with no samples the report
	 * prints that value as the minimum and 0 as the maximum.
	 */
	private static int scribeHopMin = Integer.MAX_VALUE;
	private static int scribeHopMax = 0;
	/**
	 * Sum and sum of squares are kept as long so displayStatistics can derive mean and variance in
	 * one pass without storing every hop count.
	 */
	private static long scribeHopSum = 0;
	private static long scribeHopSumSq = 0;	
	private static int scribeHopNum = 0;
	private static int scribeReject = 0;
	private static int scribeRetry = 0;
	
	private static int pastryHopMin = Integer.MAX_VALUE;
	private static int pastryHopMax = 0;
	private static long pastryHopSum = 0;
	private static long pastryHopSumSq = 0;	
	private static int pastryHopNum = 0;
	
	/**
	 * Filled through addNode; positions 0, 1 and 2 are read as the roots of trees 0, 1 and 2.
	 */
	private static List<ScribeNode> nodes;

	/**
	 * Histogram indexed by tree level: each slot counts non-root tree memberships at that level,
	 * for levels 0 to 255.
	 */
	private static int[] scribeTreeDepth;
	
	/**
	 * Must run before any other method, since it creates both streams and the node list. The .log
	 * file is truncated on every run while the .csv is appended, so the csv gains one row per run.
	 * If a file cannot be opened the start ends here with its message.
	 */
	public static void CollectInit(String fileName, int hashSize) {
        try {
			file = new PrintStream(new FileOutputStream(fileName + ".log",false)); // no append
			data = new PrintStream(new FileOutputStream(fileName + ".csv",true)); // append
		} catch (FileNotFoundException ex) {
			Logger.getLogger(DataCollector.class.getName()).log(Level.SEVERE, null, ex);
			// Rethrown unchecked so callers need no throws clause, with the original exception
			// kept as the cause.
			throw new IllegalArgumentException("Cannot open the report " + ex.getMessage(), ex);
		}
        // A fresh list and histogram on each call, so nodes registered before an earlier init are
        // dropped.
        nodes = new ArrayList<>();
        scribeTreeDepth = new int[256];
	}
	
	/**
	 * Returns true when the type is in stdList. As shown, stdList holds all six DataType
	 * constants, so every current type makes the CollectData overloads return before printing
	 * their log line.
	 */
	public static boolean ignore(DataType type) {
		DataType[] stdList = {
				DataType.SCRIBE_JOIN,
				DataType.SCRIBE_JOIN_SUCCESS,
				DataType.SCRIBE_JOIN_FAIL,
				DataType.SCRIBE_REJECT,
				DataType.SCRIBE_RETRY,
				DataType.PASTRY_STAT_JOIN
				};
		for (byte i=0; i<stdList.length; i++)
			if (type == stdList[i]) {
				return true;
			}
		return false;
	}
	
	/**
	 * Statistics are recorded before the filter check, so filtered types still count toward
	 * displayStatistics. Unused name/value slots are padded with empty names and null values; a
	 * logged line reads time, source, type and then name=value pairs separated by spaces.
	 */
	public static void CollectData( PastryOverlayNode source, DataType type ){
		recordData( source, type, "", null, "", null, "", null, "", null, "", null, "", null );
		if ( ignore( type ) )
			return;
		
		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type
		);      
	}
	
	
	/**
	 * Same as the plain overload with one name=value pair. A SCRIBE_JOIN_SUCCESS or
	 * PASTRY_STAT_JOIN event must not come through here, since recordData unboxes the null padding
	 * for those types and throws NullPointerException.
	 */
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1 ){
		recordData( source, type, n1, p1, "", null, "", null, "", null, "", null, "", null );
		if ( ignore( type ) )
			return;
			
		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +
			n1 + "=" + p1
		);      
	}
	
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2 ){
		recordData( source, type, n1, p1, n2, p2, "", null, "", null, "", null, "", null );
		if ( ignore( type ) )
			return;

		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +  
			n1 + "=" + p1 + " " +
			n2 + "=" + p2
		);    
	}
	
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2,
            String n3, Object p3 ){
		recordData( source, type, n1, p1, n2, p2, n3, p3, "", null, "", null, "", null );
		if ( ignore( type ) )
			return;

		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +
			n1 + "=" + p1 + " " +
			n2 + "=" + p2 + " " +
			n3 + "=" + p3 
		);      
	}
	
	/**
	 * Four pairs are the fewest that can carry a PASTRY_STAT_JOIN event, whose hop count
	 * recordData reads from p4.
	 */
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2,
            String n3, Object p3, 
            String n4, Object p4 ){
		recordData( source, type, n1, p1, n2, p2, n3, p3, n4, p4, "", null, "", null );
		if ( ignore( type ) )
			return;
        
		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +
			n1 + "=" + p1 + " " +
			n2 + "=" + p2 + " " +
			n3 + "=" + p3 + " " +
			n4 + "=" + p4 
		);      
	}	
	
	
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2,
            String n3, Object p3, 
            String n4, Object p4,
            String n5, Object p5 ){
		recordData( source, type, n1, p1, n2, p2, n3, p3, n4, p4, n5, p5 , "", null);
		if ( ignore( type ) )
			return;
            
		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +
			n1 + "=" + p1 + " " +
			n2 + "=" + p2 + " " +
			n3 + "=" + p3 + " " +
			n4 + "=" + p4 + " " +
			n5 + "=" + p5
		);      
	}	
	
	/**
	 * Only this overload fills p6, which recordData reads as the hop count of a
	 * SCRIBE_JOIN_SUCCESS event.
	 */
	public static void CollectData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2,
            String n3, Object p3, 
            String n4, Object p4,
            String n5, Object p5,
            String n6, Object p6 ){
		recordData( source, type, n1, p1, n2, p2, n3, p3, n4, p4, n5, p5 , n6, p6);
		if ( ignore( type ) )
			return;
            
		file.println ( 
			Scheduler.getScheduler().getCurrentTime() + " " +
			source + " " +
			type + " " +
			n1 + "=" + p1 + " " +
			n2 + "=" + p2 + " " +
			n3 + "=" + p3 + " " +
			n4 + "=" + p4 + " " +
			n5 + "=" + p5 + " " +
			n6 + "=" + p6
		);      
	}	
	
	/**
	 * Updates counters by type. The names are ignored and only p4 or p6 is read, which must be an
	 * Integer for the hop-count types or the cast fails.
	 */
	private static void recordData( PastryOverlayNode source, DataType type, 
            String n1, Object p1, 
            String n2, Object p2,
            String n3, Object p3, 
            String n4, Object p4,
            String n5, Object p5,
            String n6, Object p6 ){
		switch (type) {
			case SCRIBE_JOIN:
				scribeJoinNum++;
				break;
			case SCRIBE_JOIN_SUCCESS:
				scribeJoinSuccessNum++;
				// Min, max, sum, sum of squares and count together let displayStatistics compute
				// mean and sample variance; for hops 3 and 5 the sum is 8 and the sum of squares
				// 34.
				Integer h = (Integer) p6;
				if (scribeHopMin > h) scribeHopMin = h;                
				if (scribeHopMax < h) scribeHopMax = h;    
				scribeHopSum += h;
				scribeHopSumSq += h*h;
				scribeHopNum++;
				break;
			case SCRIBE_JOIN_FAIL:
				scribeJoinFailNum++;
				break;			
			
			case SCRIBE_REJECT:
				scribeReject++;
				break;
			case SCRIBE_RETRY:
				scribeRetry++;
				break;
			case PASTRY_STAT_JOIN:
				// Reuses h from the case above; the Pastry join hop count comes in the fourth
				// value.
				h = (Integer) p4;
				if (pastryHopMin > h) pastryHopMin = h;                
				if (pastryHopMax < h) pastryHopMax = h;       
				pastryHopSum += h;
				pastryHopSumSq += h*h;
				pastryHopNum++;
				break;			
		}				
	}	
	
	/**
	 * Computes and prints the final report, then appends the matching csv row. Needs CollectInit
	 * and at least three registered nodes, since it reads list positions 0 to 2 directly.
	 */
	public static void displayStatistics() {
		int scribeJoinCompNum = scribeJoinSuccessNum + scribeJoinFailNum;
		// Ratios are shares of completed joins, not started ones; with no completed join 0.0/0
		// gives NaN.
		double scribeJoinSuccessRatio = (double)scribeJoinSuccessNum / scribeJoinCompNum;
		double scribeJoinFailRatio = (double)scribeJoinFailNum / scribeJoinCompNum;
		double scribeHopMean = (double) scribeHopSum / scribeHopNum;
		// Sample variance from the running sums: for hops 2 and 4 the sum is 6, the sum of squares
		// 20 and the mean 3, so (20 - 3*6)/(2 - 1) = 2 and the standard deviation is about 1.414.
		// With one sample this becomes 0.0/0, NaN; with none the mean is already NaN.
		double scribeHopVar = (scribeHopSumSq - scribeHopMean*scribeHopSum)/(scribeHopNum-1);
		double scribeHopStd = Math.sqrt(scribeHopVar);		
		
		double pastryHopMean = (double) pastryHopSum / pastryHopNum;
		double pastryHopVar = (pastryHopSumSq - pastryHopMean*pastryHopSum)/(pastryHopNum-1);
		double pastryHopStd = Math.sqrt(pastryHopVar);
                
        int pri0Children = 0;
        int pri1Children = 0;
        int pri2Children = 0;
        int maxLevel0 = 0;
        int maxLevel1 = 0;
        int maxLevel2 = 0;   
                
        file.println("Peers: " + nodes.size());
        
		// Expected joins when every non-root node joins all three trees: ten nodes give (10 - 3) *
		// 3 = 21.
		file.println("\nTree Join count (total): " + (nodes.size() - 3) * 3);        
		file.println("Tree Join count (started): " + scribeJoinNum);        
		file.println("Tree Join count (success & failed): " + scribeJoinCompNum);
        file.println("Tree Join Success count: " + scribeJoinSuccessNum);
        file.println("Tree Join Fail count: " + scribeJoinFailNum);
        file.println("Tree Join Reject count: " + scribeReject); 
        file.println("Tree Join Retry count: " + scribeRetry);         
        
        file.println("\nTree Join success ratio: " + (100.0 * scribeJoinSuccessRatio) + " %");
        file.println("Tree Join fail ratio: " +(100.0 * scribeJoinFailRatio)+ " %");        
        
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
        
        // the first three nodes are the tree roots
        for ( int i = 3; i < nodes.size(); ++i ) {   
            // Each non-root node adds its children in every tree; roots are added separately below
            // so they can be reported apart.
            pri0Children += nodes.get(i).getTrees()[0].getChildren().size();
            pri1Children += nodes.get(i).getTrees()[1].getChildren().size();
            pri2Children += nodes.get(i).getTrees()[2].getChildren().size();
            
            if ( maxLevel0 < nodes.get(i).getTrees()[0].getLevel() )
                maxLevel0 = nodes.get(i).getTrees()[0].getLevel();
            if ( maxLevel1 < nodes.get(i).getTrees()[1].getLevel() )
                maxLevel1 = nodes.get(i).getTrees()[1].getLevel();
            if ( maxLevel2 < nodes.get(i).getTrees()[2].getLevel() )
                maxLevel2 = nodes.get(i).getTrees()[2].getLevel();  
                  
			// Levels of 256 or more still count toward the maximum depth but are left out of the
			// histogram to stay inside the array.
			if ( nodes.get(i).getTrees()[0].getLevel() < 256)
				scribeTreeDepth[nodes.get(i).getTrees()[0].getLevel()]++;
			if ( nodes.get(i).getTrees()[1].getLevel() < 256)
				scribeTreeDepth[nodes.get(i).getTrees()[1].getLevel()]++;
			if ( nodes.get(i).getTrees()[2].getLevel() < 256)
				scribeTreeDepth[nodes.get(i).getTrees()[2].getLevel()]++;
		}
        
        // Each tree total is its root's children plus all non-root children in that tree; if a
        // tree has none, the percentages below print NaN.
        int total0Children = nodes.get(0).getTrees()[0].getChildren().size() + pri0Children;
        int total1Children = nodes.get(1).getTrees()[1].getChildren().size() + pri1Children;
        int total2Children = nodes.get(2).getTrees()[2].getChildren().size() + pri2Children;        
        file.println("\nRoot HP children (total): " + nodes.get(0).getTrees()[0].getChildren().size() + " (" + 100.0*nodes.get(0).getTrees()[0].getChildren().size()/total0Children + " %)");
        file.println("Root MP children (total): " + nodes.get(1).getTrees()[1].getChildren().size() + " (" + 100.0*nodes.get(1).getTrees()[1].getChildren().size()/total1Children + " %)");
        file.println("Root LP children (total): " + nodes.get(2).getTrees()[2].getChildren().size() + " (" + 100.0*nodes.get(2).getTrees()[2].getChildren().size()/total2Children + " %)");
        
        file.println("\nPeer HP children: " + pri0Children + " (" + 100.0*pri0Children/total0Children + " %)");
        file.println("Peer MP children: " + pri1Children + " (" + 100.0*pri1Children/total1Children + " %)");
        file.println("Peer LP children: " + pri2Children + " (" + 100.0*pri2Children/total2Children + " %)");
                
        file.println("\nTotal root children: " + 
			(nodes.get(0).getTrees()[0].getChildren().size() + 
			nodes.get(1).getTrees()[1].getChildren().size() + 
			nodes.get(2).getTrees()[2].getChildren().size() ) );
        // Divides by successful joins rather than by the tree totals, so this share covers all
        // three trees at once.
        file.println("Percent root children: " + 
			( 100.0 * ( nodes.get(0).getTrees()[0].getChildren().size() + 
			nodes.get(1).getTrees()[1].getChildren().size() + 
			nodes.get(2).getTrees()[2].getChildren().size() )) / scribeJoinSuccessNum
			+ " %");
        
        file.println("\nTree HP depth: " + maxLevel0);
        file.println("Tree MP depth: " + maxLevel1);
        file.println("Tree LP depth: " + maxLevel2); 
        file.println();
        
        // Printing starts at depth 1 and stops at the first empty depth, so depth 0 and any depth
        // after a gap are not reported.
        for ( int i = 1 ; i < 256  ; i++ )	
			if (scribeTreeDepth[i] != 0)				 
				file.println("Nodes at depth " + i + " : " + scribeTreeDepth[i]);	
			else break;
	
		// for storing in file for further use
		data.print(nodes.size() + ",");
        // The csv columns follow the same order as the log lines above, so a new statistic must go
        // in at the same point to keep rows from different runs aligned.
        data.print((nodes.size() - 3) * 3 + ",");
		data.print(scribeJoinNum + ",");
        data.print(scribeJoinCompNum + ",");
        data.print(scribeJoinSuccessNum + ",");
        data.print(scribeJoinFailNum + ",");
		data.print(scribeReject + ",");
		data.print(scribeRetry + ",");
        
		// Ratios go to the csv as fractions, while the log shows them multiplied by 100.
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
		data.print(1.0*nodes.get(0).getTrees()[0].getChildren().size()/total0Children + ",");
		data.print(1.0*nodes.get(1).getTrees()[1].getChildren().size()/total1Children + ",");
		data.print(1.0*nodes.get(2).getTrees()[2].getChildren().size()/total2Children + ",");
        
        data.print(pri0Children + ",");
        data.print(pri1Children + ",");
        data.print(pri2Children + ",");
        data.print(1.0*pri0Children/total0Children + ",");
        data.print(1.0*pri1Children/total1Children + ",");
        data.print(1.0*pri2Children/total2Children + ",");
        
		data.print(nodes.get(0).getTrees()[0].getChildren().size() + nodes.get(1).getTrees()[1].getChildren().size() + nodes.get(2).getTrees()[2].getChildren().size()  + ",");
		data.print(1.0 * (nodes.get(0).getTrees()[0].getChildren().size() + nodes.get(1).getTrees()[1].getChildren().size() + nodes.get(2).getTrees()[2].getChildren().size() )/scribeJoinSuccessNum + ",");
		data.print(maxLevel0 + ",");
		data.print(maxLevel1 + ",");	
		data.print(maxLevel2);
		
		// The histogram tail comes after the fixed columns and adds one column per reported depth,
		// so row length varies between runs.
		for ( int i = 1 ; i < 256 ; i++ )	
			if (scribeTreeDepth[i] != 0) 
				data.print("," + scribeTreeDepth[i]);
			else break;
		
		// Ends the row with an explicit newline character.
		data.print("\n");
		
	}
	
	/**
	 * Lets other classes write to the same log; returns null before CollectInit.
	 */
	public static PrintStream getFile() {
		return file;
	}	
	
	/**
	 * Order matters: the first three nodes added are treated as the roots of trees 0, 1 and 2.
	 * Throws NullPointerException before CollectInit creates the list.
	 */
	public static void addNode( ScribeNode n ) {		
		nodes.add(n);
	}	
}
