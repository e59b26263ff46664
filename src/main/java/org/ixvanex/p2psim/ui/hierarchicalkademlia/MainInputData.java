/*
 * Builds the input for one hierarchical Kademlia simulation run. The constructor takes cluster
 * counts, a duration and interval distributions for joins, stores and lookups, and from them
 * generates random node IDs, a time-ordered list of join, store and lookup operations, and a
 * record of every stored key. Each cluster has one super node whose ID prefix its cluster nodes
 * share, and a node is addressed as (cluster, index), with index 0 for the super node. All
 * generation happens in the constructor, so the other methods only read its result: Swing table
 * models display it, histogram methods bin IDs and operation times for charts, and two writers
 * emit an XML configuration and a plain-text actions file.
 */
package org.ixvanex.p2psim.ui.hierarchicalkademlia;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.ui.distribution.Distribution;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the generated scenario. Inner table models read the outer fields directly, so they show
 * current data without copying it.
 */
public class MainInputData
{

	// Specialized data structures
	
	public class NodeInfo
	{
		/**
		 * Has the form "Peer_<cluster>_<index>", with index 0 for the super node. The XML host ids
		 * and the actions file use the same string, which ties each action to its host.
		 */
		public String				name;
		public NodeType				nodeType;
		public BigInteger			nodeIdPrefix;
		public BigInteger			nodeIdSuffix;
		public BigInteger			superIdSuffix;		//Just for cluster nodes
		public List<OperationInfo>	operations;
		/**
		 * The time of the node's join, which is the reference point for the store and lookup
		 * checks in calculateNodes.
		 */
		public long					lastJoin;
		public long					lastLeave;
		
		public NodeInfo()
		{
			operations = new ArrayList<OperationInfo>();
		}
	}
	
	/**
	 * One scheduled action. For a join, the param prefix and suffix are the entry or bootstrap
	 * node's ID, and both are null for the first super node. For a store they are the key and
	 * opParamData is the value. For a lookup they are the key and there is no data.
	 */
	public class OperationInfo
	{
		public long				time;
		public NodeInfo			nodeInfo;
		public OperationType	opType;
		/**
		 * Null when the operation carries no ID parameter; the tables show null as an empty cell,
		 * but the actions writer calls toString on it for joins after the first, stores and
		 * lookups.
		 */
		public BigInteger		opParamPrefix;
		public BigInteger		opParamSuffix;
		public String			opParamData;
	}
	
	/**
	 * One stored key-value pair, with the time of its store request and the node that issued it.
	 * Lookups draw their keys from these entries.
	 */
	public class DHTInfo
	{
		public long			time;
		public NodeInfo		node;
		public BigInteger	keyPrefix;
		public BigInteger	keySuffix;
		public String		value;
	}
	
	/**
	 * Orders operations by time only. Collections.sort is stable, so operations with equal times
	 * keep the order in which they were generated.
	 */
	private static class OperationComparator implements Comparator<OperationInfo>
	{
		public int compare( OperationInfo o1, OperationInfo o2 )
		{
			return Long.compare( o1.time, o2.time );
		}
	}
	
	/**
	 * Orders stored keys by store time, so that a prefix of the sorted list holds every key stored
	 * before a given moment.
	 */
	private static class DHTComparator implements Comparator<DHTInfo>
	{
		public int compare( DHTInfo d1, DHTInfo d2 )
		{
			return Long.compare( d1.time, d2.time );
		}
	}
	
	// Enumerations
	
	public enum NodeType
	{
		SUPER_NODE,
		CLUSTER_NODE
	}
	
	public enum OperationType
	{
		JOIN,
		LEAVE,
		STORE,
		LOOKUP
	}
	
	// Table models
	
	private class NodesTableModel extends AbstractTableModel
	{
		/**
		 * Nine columns; getValueAt's switch cases 0 to 8 follow this order.
		 */
		private String[] columnNames = new String[] { "Peer", "ID Prefix", "ID Suffix",
													  "Type", "Parent ID Prefix", "Parent ID Suffix",
													  "Join Time", "Leave Time", "Uptime" };

	    /**
	     * Each cluster takes numNodesPerCluster + 1 rows, with its super node first, so 3 clusters
	     * of 4 nodes give 15 rows.
	     */
	    public int getRowCount()
	    { return numClusters * ( numNodesPerCluster + 1 ); }
	    
	    public int getColumnCount()
	    { return columnNames.length; }

	    public String getColumnName( int col )
		{ return columnNames[col]; }

	    /**
	     * Decodes the row into a cluster and a position within it. With 4 nodes per cluster, row
	     * 12 gives cluster 2, position 2, which is clusterNodes[2][1]. Position 0 reads superNodes
	     * instead.
	     */
	    public Object getValueAt( int rowIndex, int columnIndex )
	    {
	    	// Rows per cluster is numNodesPerCluster + 1 because the super node takes the first
	    	// row of each block.
	    	int clusterIndex = rowIndex / ( numNodesPerCluster + 1 );
	    	int nodeIndex = rowIndex % ( numNodesPerCluster + 1 );
	    	
	    	switch( columnIndex )
	    	{
	    	case 0:
	    		return  "Peer" + String.valueOf( clusterIndex )
	    				+ "_" + String.valueOf( nodeIndex );
	    	default:
	    		if ( 0 == nodeIndex )
	    		{
	    			switch( columnIndex )
	    			{
	    			case 1:
	    				return superNodes[clusterIndex].nodeIdPrefix.toString( 16 ).toUpperCase();
	    			case 2:
	    				return superNodes[clusterIndex].nodeIdSuffix.toString( 16 ).toUpperCase();
	    			case 3:
	    				return "SUPER";
	    			case 4:
	    				return "";
	    			case 5:
	    				return "";
	    			case 6:
	    				return formatTime( superNodes[clusterIndex].lastJoin );
	    			case 7:
	    				return formatTime( superNodes[clusterIndex].lastLeave );
	    			case 8:
	    				return formatTime(  superNodes[clusterIndex].lastLeave
	    									- superNodes[clusterIndex].lastJoin );
	    			default:
	    				return "";
	    			}
	    		}
	    		else
	    		{
	    			switch( columnIndex )
	    			{
	    			case 1:
	    				return clusterNodes[clusterIndex][nodeIndex - 1].nodeIdPrefix.toString( 16 ).toUpperCase();
	    			case 2:
	    				return clusterNodes[clusterIndex][nodeIndex - 1].nodeIdSuffix.toString( 16 ).toUpperCase();
	    			case 3:
	    				return "CLUSTER";
	    			case 4:
	    				// The parent prefix column reuses the node's own prefix, which
	    				// calculateNodes copies from its super node.
	    				return clusterNodes[clusterIndex][nodeIndex - 1].nodeIdPrefix.toString( 16 ).toUpperCase();
	    			case 5:
	    				return clusterNodes[clusterIndex][nodeIndex - 1].superIdSuffix.toString( 16 ).toUpperCase();
	    			case 6:
	    				return formatTime( clusterNodes[clusterIndex][nodeIndex - 1].lastJoin );
	    			case 7:
	    				return formatTime( clusterNodes[clusterIndex][nodeIndex - 1].lastLeave );
	    			case 8:
	    				return formatTime(  clusterNodes[clusterIndex][nodeIndex - 1].lastLeave
						    				- clusterNodes[clusterIndex][nodeIndex - 1].lastJoin );
	    			default:
	    				return "";
	    			}
	    		}
	    	}
	    }
	}
	
	/**
	 * Shows the global operation list in its sorted time order, one row per operation.
	 */
	private class OperationsTableModel extends AbstractTableModel
	{
		private String[] columnNames = new String[] { "Time", "Node ID Prefix", "Node ID Suffix",
													  "Type", "Param ID Prefix", "Param ID Suffix", "Param Value" };
		
	    public int getRowCount()
	    { return operations.size(); }
	    
	    public int getColumnCount()
	    { return columnNames.length; }

	    public String getColumnName( int col )
		{ return columnNames[col]; }

	    public Object getValueAt( int rowIndex, int columnIndex )
	    {
	    	OperationInfo op = operations.get( rowIndex );
	    	
	    	switch( columnIndex )
	    	{
	    	case 0:
	    		return formatTime( op.time );
	    	case 1:
	    		return op.nodeInfo.nodeIdPrefix.toString( 16 ).toUpperCase();
	    	case 2:
	    		return op.nodeInfo.nodeIdSuffix.toString( 16 ).toUpperCase();
	    	case 3:
	    		return op.opType.toString().toUpperCase();
	    	case 4:
	    		// Parameter columns are optional: a first super join has no entry ID and a lookup
	    		// has no value, so null shows as an empty cell.
	    		return ( null != op.opParamPrefix ? op.opParamPrefix.toString( 16 ).toUpperCase() : "" );
	    	case 5:
	    		return ( null != op.opParamSuffix ? op.opParamSuffix.toString( 16 ).toUpperCase() : "" );
	    	case 6:
	    		return ( null != op.opParamData ? op.opParamData.toString() : "" );
	    	default:
	    		return "";
	    	}
	    }
	}
	
	/**
	 * Shows the stored keys in the order of the dht list, which calculateNodes sorts by store time
	 * before the lookups are generated.
	 */
	private class DHTTableModel extends AbstractTableModel
	{
		private String[] columnNames = new String[] { "Store Request Time", "Node ID Prefix", "Node ID Suffix",
													  "Key ID Prefix", "Key ID Suffix", "Param Value" };
		
	    public int getRowCount()
	    { return dht.size(); }
	    
	    public int getColumnCount()
	    { return columnNames.length; }

	    public String getColumnName( int col )
		{ return columnNames[col]; }

	    public Object getValueAt( int rowIndex, int columnIndex )
	    {
	    	DHTInfo dhtInfo = dht.get( rowIndex );
	    	
	    	switch( columnIndex )
	    	{
	    	case 0:
	    		return formatTime( dhtInfo.time );
	    	case 1:
	    		return dhtInfo.node.nodeIdPrefix.toString( 16 ).toUpperCase();
	    	case 2:
	    		return dhtInfo.node.nodeIdSuffix.toString( 16 ).toUpperCase();
	    	case 3:
	    		return dhtInfo.keyPrefix.toString( 16 ).toUpperCase();
	    	case 4:
	    		return dhtInfo.keySuffix.toString( 16 ).toUpperCase();
	    	case 5:
	    		return dhtInfo.value;
	    	default:
	    		return "";
	    	}
	    }
	}
	
	// Static methods

	public static String formatTime( long time )
	{
		// Format
		int hour = (int)( time / HierarchicalKademliaConfig.TIME_HOUR );
		// Each field takes the remainder left by the larger units, then divides by its own unit.
		// One hour, two minutes, three seconds and four milliseconds give "01:02:03.004". Hours
		// are not wrapped, so 100 hours prints three digits.
		int min = (int)( ( time % HierarchicalKademliaConfig.TIME_HOUR ) / HierarchicalKademliaConfig.TIME_MINUTE );
		int sec = (int)( ( ( time % HierarchicalKademliaConfig.TIME_HOUR ) % HierarchicalKademliaConfig.TIME_MINUTE ) / HierarchicalKademliaConfig.TIME_SECOND );
		int mil = (int)( ( ( ( time % HierarchicalKademliaConfig.TIME_HOUR ) % HierarchicalKademliaConfig.TIME_MINUTE ) % HierarchicalKademliaConfig.TIME_SECOND ) / HierarchicalKademliaConfig.TIME_MILLISECOND );
		
		// Return
		return	String.format( "%02d:%02d:%02d.%03d", hour, min, sec, mil );
	}
	
	// Data members
	
	//Input
	private byte						hashSpaceSize;
	/**
	 * Number of super nodes. Every per-cluster array has this length.
	 */
	private int							numClusters;
	private int							numNodesPerCluster;
	private int							simDurationHour;
	private byte						simDurationMin;
	private byte						simDurationSec;
	private Distribution				joinDistribution;
	private Distribution				leaveDistribution;
	private Distribution				storeDistribution;
	private Distribution				lookupDistribution;
	private int							numStorePerNode;
	private int							numLookupPerNode;
	
	//Output
	private JDKRandomGenerator			randomGenerator;
	/**
	 * Total simulated time built from the hour, minute and second inputs, in the configuration's
	 * time units. It is written as the scheduler's finish time.
	 */
	private long						simDuration;
	private long						opDuration;
	private long						opDurationRange;
	/**
	 * Display unit for the operation time axis: the largest of hour, minute, second or millisecond
	 * that the last operation time exceeds.
	 */
	private long						opDurationMag;
	private long						opDurationNumMag;
	private long						opDurationUnit;
	private String						opDurationUnitStr;
	/**
	 * numClusters super nodes plus numClusters * numNodesPerCluster cluster nodes.
	 */
	private int							numNodes;
	/**
	 * Indexed by cluster; each entry owns the ID prefix its cluster nodes share.
	 */
	private NodeInfo[]					superNodes;
	/**
	 * Indexed [cluster][position - 1]; position 0 of a cluster is its super node in superNodes.
	 */
	private NodeInfo[][]				clusterNodes;
	private List<OperationInfo>			operations;
	private List<DHTInfo>				dht;
	private double[]					joinInterval;
	/**
	 * Row k belongs to the k-th node to join: super nodes 0..numClusters-1 first, then cluster
	 * nodes taken position by position across all clusters.
	 */
	private long[]						joinTimestamp;
	private double[]					leaveInterval;
	private long[]						leaveTimestamp;
	private double[]					storeInterval;
	/**
	 * Indexed [join row][store number]; rows follow the same join order as joinTimestamp, so a
	 * node's row and its join time match.
	 */
	private long[][]					storeTimestamp;
	private double[]					lookupInterval;
	private long[][]					lookupTimestamp;
	
	// Methods
	
	public MainInputData( byte hashSpaceSize,
						  int numClusters, int numNodesPerCluster,
						  int simDurationHour, byte simDurationMin, byte simDurationSec,
						  Distribution joinDistribution, Distribution leaveDistribution,
						  Distribution storeDistribution, Distribution lookupDistribution,
						  int numStorePerNode, int numLookupPerNode )
	{
		//Inicialization
		this.hashSpaceSize = hashSpaceSize;
		// The inputs must be stored before the duration and node calculations below, since both
		// read these fields.
		this.numClusters = numClusters;
		this.numNodesPerCluster = numNodesPerCluster;
		this.simDurationHour = simDurationHour;
		this.simDurationMin = simDurationMin;
		this.simDurationSec = simDurationSec;
		this.joinDistribution = joinDistribution;
		this.leaveDistribution = leaveDistribution;
		this.storeDistribution = storeDistribution;
		this.lookupDistribution = lookupDistribution;
		this.numStorePerNode = numStorePerNode;
		this.numLookupPerNode = numLookupPerNode;
		
		//Pseudo-randomizer
		this.randomGenerator = new JDKRandomGenerator();
		
		//Calculate simulation duration
		this.simDuration = calculateSimulationDuration();
		
		//Calculate nodes
		this.calculateNodes();
	}
	
	/**
	 * The int and byte inputs are multiplied by the TIME_* constants, so 1 h 30 min 0 s gives
	 * TIME_HOUR + 30 * TIME_MINUTE.
	 */
	private long calculateSimulationDuration()
	{
		return simDurationHour * HierarchicalKademliaConfig.TIME_HOUR
			   + simDurationMin * HierarchicalKademliaConfig.TIME_MINUTE
			   + simDurationSec * HierarchicalKademliaConfig.TIME_SECOND;
	}
	
	/**
	 * Generates the full scenario in a fixed order: IDs, raw timestamps, joins, stores, then
	 * lookups. Lookups need the dht list that the stores fill, and the axis scaling at the end
	 * needs the sorted operation list.
	 */
	private void calculateNodes()
	{
		// Peers
		superNodes = new NodeInfo[numClusters];
		// Only the arrays are created here; every element is filled in the loops below.
		clusterNodes = new NodeInfo[numClusters][numNodesPerCluster];
		// Example: 3 clusters of 4 cluster nodes give 15 nodes. The join, store and lookup
		// interval arrays and timestamp rows are sized from this count.
		numNodes = numClusters * ( numNodesPerCluster + 1 );
		
		// Peers' IDs
		for( int index = 0; index < numClusters; ++index )
		{
			// Super nodes information
			superNodes[index] = new NodeInfo();
			// This name is what the actions file writes, and it must match the host id built in
			// generateXMLHost.
			superNodes[index].name = "Peer_" + String.valueOf( index )
									 + "_0";
			superNodes[index].nodeType = NodeType.SUPER_NODE;
			// BigInteger(bits, random) yields a value uniform in [0, 2^hashSpaceSize - 1], which
			// the histogram methods rely on to keep bin indices below num.
			superNodes[index].nodeIdPrefix = new BigInteger( hashSpaceSize, randomGenerator );
			superNodes[index].nodeIdSuffix = new BigInteger( hashSpaceSize, randomGenerator );
		}
		for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
		{
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				// Cluster's nodes information
				clusterNodes[clusterIndex][index] = new NodeInfo();
				clusterNodes[clusterIndex][index].name = "Peer_" + String.valueOf( clusterIndex )
														 + "_" + String.valueOf( index + 1 );
				clusterNodes[clusterIndex][index].nodeType = NodeType.CLUSTER_NODE;
				// The same BigInteger instance as the super node's prefix, so a cluster's nodes
				// always share the prefix exactly.
				clusterNodes[clusterIndex][index].nodeIdPrefix = superNodes[clusterIndex].nodeIdPrefix;
				clusterNodes[clusterIndex][index].nodeIdSuffix = new BigInteger( hashSpaceSize, randomGenerator );
				clusterNodes[clusterIndex][index].superIdSuffix = superNodes[clusterIndex].nodeIdSuffix;
			}
		}
		
		// Intervals between node joins and others
		joinInterval = joinDistribution.generate( numNodes );
		// One interval per store and per lookup: stores for node row k use entries
		// k*numStorePerNode onward, and lookups work the same way with numLookupPerNode.
		storeInterval = storeDistribution.generate( numNodes * numStorePerNode );
		lookupInterval = lookupDistribution.generate( numNodes * numLookupPerNode );
		
		// Timestamps
		joinTimestamp = new long[numNodes];
		storeTimestamp = new long[numNodes][numStorePerNode];
		lookupTimestamp = new long[numNodes][numLookupPerNode];
		// The compound assignments below add a double interval to a long, so each sum is truncated
		// toward zero: intervals of 2.7 and 2.7 give join times 2 and 5.
		long joinTime = 0;
		long storeTime = 0;
		long lookupTime = 0;
		// Join times accumulate across all nodes, while store and lookup times restart at zero for
		// each node and are offset by that node's join time.
		for( int index = 0; index < numNodes; ++index )
		{
			// Node join
			joinTime += joinInterval[index];
			joinTimestamp[index] = joinTime;
			
			// Node leave
			// TODO unavailable

			// Node operations
			storeTime = 0;
			// With intervals of 3 and 4 and a join at 10, the store timestamps are 13 and 17.
			for( int storeIndex = 0; storeIndex < numStorePerNode; ++storeIndex )
			{
				storeTime += storeInterval[ index * numStorePerNode + storeIndex ];
				// Still within the same node, so the store offsets are added to this node's join
				// time, not to the previous node's.
				storeTimestamp[index][storeIndex] = storeTime + joinTime;
			}
			// Lookups continue from the node's last store offset, so a node's lookups are timed
			// after its stores when the intervals are non-negative.
			lookupTime = storeTime;
			for( int lookupIndex = 0; lookupIndex < numLookupPerNode; ++lookupIndex )
			{
				lookupTime += lookupInterval[ index * numLookupPerNode + lookupIndex ];
				lookupTimestamp[index][lookupIndex] = lookupTime + joinTime;
			}
		}
		
		// Operations list and DHT
		operations = new ArrayList<OperationInfo>();
		// Rows in the timestamp arrays are consumed in join order by the counters below; each loop
		// must visit nodes in the same order for the timestamps to belong to the right node.
		dht = new ArrayList<DHTInfo>();
		{
			// joinIndex and storeIndex advance once per node, across super nodes then cluster
			// nodes, mirroring the row order of the timestamp arrays.
			int joinIndex = 0;
			int storeIndex = 0;
			// Only cluster nodes look up, and their rows follow the super nodes' rows.
			int lookupIndex = numClusters;
			
			// Super nodes' joins
			for( int index = 0; index < numClusters; ++index )
			{
				joinTime = joinTimestamp[joinIndex++];
				OperationInfo op = new OperationInfo();
				op.time = joinTime;
				op.nodeInfo = superNodes[index];
				op.opType = OperationType.JOIN;
				// The first super node joins with no entry ID; each later one picks an entry
				// uniformly among the super nodes before it, for example nextInt(3) for index 3
				// chooses super 0, 1 or 2.
				if ( index > 0 )
				{
					// Select another node as the entry node (predecessor in terms of joins)
					int rand = randomGenerator.nextInt( index );
						
					// Entry node IDs
					op.opParamPrefix = superNodes[rand].nodeIdPrefix;
					op.opParamSuffix = superNodes[rand].nodeIdSuffix;
				}
				
				// Register data
				superNodes[index].operations.add( op );
				superNodes[index].lastJoin = joinTime;
				operations.add( op );
			}
			
			// Cluster's node joins
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
				{
					// The outer loop is over position and the inner over cluster, so position 0 of
					// every cluster joins before position 1 of any. This is the same order that
					// storeIndex and lookupIndex follow below.
					joinTime = joinTimestamp[joinIndex++];
					
					// Select one node as the bootstrap node (super node or predecessor in terms of joins)
					int bootNodeIndex = randomGenerator.nextInt( index + 1 );
					
					// nextInt(index + 1) returns 0 for the cluster's super node or k for
					// clusterNodes[cluster][k-1]. At index 2 the choices are the super node and
					// positions 0 and 1, all of which joined earlier.
					OperationInfo op = new OperationInfo();
					op.time = joinTime;
					op.nodeInfo = clusterNodes[clusterIndex][index];
					op.opType = OperationType.JOIN;
					// Bootstrap is always within the node's own cluster, so its prefix always
					// equals the joining node's prefix.
					if ( 0 == bootNodeIndex )
					{
						// Same cluster super node
						op.opParamPrefix = superNodes[clusterIndex].nodeIdPrefix;
						op.opParamSuffix = superNodes[clusterIndex].nodeIdSuffix;
					}
					else
					{
						// Other cluster node (predecessor node in terms of joins)
						op.opParamPrefix = clusterNodes[clusterIndex][bootNodeIndex - 1].nodeIdPrefix;
						// bootNodeIndex - 1 is below index, so the chosen node's join row came
						// earlier in the order above.
						op.opParamSuffix = clusterNodes[clusterIndex][bootNodeIndex - 1].nodeIdSuffix;
					}

					// Register data
					clusterNodes[clusterIndex][index].operations.add( op );
					clusterNodes[clusterIndex][index].lastJoin = joinTime;
					operations.add( op );
				}
			}
	
			// Super nodes' stores
			for( int index = 0; index < numClusters; ++index )
			{
				for( int sIndex = 0; sIndex < numStorePerNode; ++sIndex )
				{
					storeTime = storeTimestamp[storeIndex][sIndex];
					// A store is generated only if its timestamp is after the node's join; a store
					// that is skipped still consumes its timestamp slot.
					if  ( storeTime > superNodes[index].lastJoin )
					{
						OperationInfo op = new OperationInfo();
						op.time = storeTime;
						op.nodeInfo = superNodes[index];
						op.opType = OperationType.STORE;
						// The key prefix is an existing cluster prefix chosen uniformly across
						// clusters, while the key suffix is a fresh random value. Every key
						// therefore falls under some cluster's prefix.
						op.opParamPrefix = superNodes[randomGenerator.nextInt( numClusters )].nodeIdPrefix;
						op.opParamSuffix = new BigInteger( hashSpaceSize, randomGenerator );
						// Value names follow "Value_<cluster>_<position>_<store number>", with
						// position 0 for super nodes, for example "Value_2_0_1".
						op.opParamData = "Value_" + index + "_0_" + sIndex;
						
						// Register data
						superNodes[index].operations.add( op );
						operations.add( op );
						
						// Register data in the DHT
						DHTInfo dhtInfo = new DHTInfo();
						dhtInfo.time = storeTime;
						dhtInfo.node = op.nodeInfo;
						dhtInfo.keyPrefix = op.opParamPrefix;
						dhtInfo.keySuffix = op.opParamSuffix;
						dhtInfo.value = op.opParamData;
						dht.add( dhtInfo );
					}
				}
				// Advanced per node, not per store, because it selects the timestamp row and
				// sIndex selects the column.
				++storeIndex;
			}
			
			// Cluster's node stores
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
				{
					for( int sIndex = 0; sIndex < numStorePerNode; ++sIndex )
					{
						// The loop order is position-major then cluster, matching the join loop,
						// so storeIndex lands on this node's own row.
						storeTime = storeTimestamp[storeIndex][sIndex];
						if ( storeTime > clusterNodes[clusterIndex][index].lastJoin )
						{
							OperationInfo op = new OperationInfo();
							op.time = storeTime;
							op.nodeInfo = clusterNodes[clusterIndex][index];
							op.opType = OperationType.STORE;
							op.opParamPrefix = superNodes[randomGenerator.nextInt( numClusters )].nodeIdPrefix;
							op.opParamSuffix = new BigInteger( hashSpaceSize, randomGenerator );
							op.opParamData = "Value_" + clusterIndex + "_" + index + "_" + sIndex;
							
							// Register data
							clusterNodes[clusterIndex][index].operations.add( op );
							operations.add( op );
							
							// Register data in the DHT
							DHTInfo dhtInfo = new DHTInfo();
							dhtInfo.time = storeTime;
							dhtInfo.node = op.nodeInfo;
							dhtInfo.keyPrefix = op.opParamPrefix;
							dhtInfo.keySuffix = op.opParamSuffix;
							dhtInfo.value = op.opParamData;
							dht.add( dhtInfo );
						}
					}
					// After the super nodes storeIndex starts at numClusters, which is the first
					// cluster-node row.
					++storeIndex;
				}
			}
			
			// Nodes' lookups. With the stores in time order, the keys stored before a lookup are
			// the first dhtIndex entries; each node counts them from the start, its lookups in
			// time order.
			Collections.sort( dht, new DHTComparator() );
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
				{
					// Reset for each node because that node's lookups restart the scan of the
					// sorted dht list from the beginning.
					int dhtIndex = 0;
					for( int lIndex = 0; lIndex < numLookupPerNode; ++lIndex )
					{
						lookupTime = lookupTimestamp[lookupIndex][lIndex];
						// Count the keys stored before the lookup time
						while( dhtIndex < dht.size() && lookupTime > dht.get( dhtIndex ).time )
							++dhtIndex;
						// A lookup is skipped when no key was stored before it, so nextInt never
						// receives 0. For example, with store times [5, 8, 12], a lookup at 10
						// stops with dhtIndex 2 and picks one of the first two keys.
						if ( dhtIndex > 0 && lookupTime > clusterNodes[clusterIndex][index].lastJoin )
						{
							// Get lookup key	TODO make a distribution better than the UNIFORM one				
							DHTInfo dhtInfo = dht.get( randomGenerator.nextInt( dhtIndex ) );
							
							// The lookup reuses the chosen entry's key; a node may look up its own
							// key or another node's.
							OperationInfo op = new OperationInfo();
							op.time = lookupTime;
							op.nodeInfo = clusterNodes[clusterIndex][index];
							op.opType = OperationType.LOOKUP;
							op.opParamPrefix = dhtInfo.keyPrefix;
							op.opParamSuffix = dhtInfo.keySuffix;
							
							// Register data
							clusterNodes[clusterIndex][index].operations.add( op );
							operations.add( op );
						}
					}
					// Follows the same position-then-cluster order as the joins, so each cluster
					// node reads its own lookup row.
					++lookupIndex;
				}
			}
		}
		
		// Sort lists
		for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
		{
			// Each cluster node's list was filled as joins, then stores, then lookups, and this
			// sort orders it by time.
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				Collections.sort( clusterNodes[clusterIndex][index].operations, new OperationComparator() );
			}
		}
		// Needed before the next step takes the last element as the largest time and before the
		// actions file is written in time order. At least one join exists whenever numClusters is
		// positive, so the list is non-empty then.
		Collections.sort( operations, new OperationComparator() );
		
		// Operations duration
		opDuration = operations.get( operations.size() - 1 ).time;
		
		// Strict comparisons mean a duration of exactly one hour falls to the minute scale, giving
		// 60 minutes rather than 1 hour.
		if ( opDuration > HierarchicalKademliaConfig.TIME_HOUR )
		{
			opDurationMag = HierarchicalKademliaConfig.TIME_HOUR;
			opDurationUnitStr = "h";
		}
		else if ( opDuration > HierarchicalKademliaConfig.TIME_MINUTE )
		{
			opDurationUnitStr = "m";
			opDurationMag = HierarchicalKademliaConfig.TIME_MINUTE;
		}
		else if ( opDuration > HierarchicalKademliaConfig.TIME_SECOND )
		{
			opDurationUnitStr = "s";
			opDurationMag = HierarchicalKademliaConfig.TIME_SECOND;
		}
		else
		{
			opDurationUnitStr = "ms";
			opDurationMag = HierarchicalKademliaConfig.TIME_MILLISECOND;
		}
		// The last operation time in whole display units, rounded up. For example, 37.2 minutes
		// becomes 38.
		opDurationNumMag = (long)Math.ceil( (double)opDuration / (double)opDurationMag );
		// The power of ten not above that count, which is the tick step: 38 gives 10 and 7 gives
		// 1.
		opDurationUnit = (long)Math.pow( 10, Math.floor( Math.log10( opDurationNumMag ) ) );
		// Rounds the count up to a whole number of ticks: 38 with a tick step of 10 gives an axis
		// range of 40, labelled 0 to 40.
		opDurationRange = (long)( Math.ceil( (double)opDurationNumMag / (double)opDurationUnit ) * opDurationUnit );
	}
	
	public double[] getJoinInterval()
	{ return joinInterval; }
	
	public double[] getLeaveInterval()
	{ return leaveInterval; }
	
	public double[] getStoreInterval()
	{ return storeInterval; }
	
	public double[] getLookupInterval()
	{ return lookupInterval; }
	
	public int getNumClusters()
	{ return numClusters; }
	
	public int getNumNodesPerCluster()
	{ return numNodesPerCluster; }
	
	public long getOperationsDuration()
	{ return opDuration; }
	
	public long getSimulationDuration()
	{ return simDuration; }
	
	/**
	 * Same addressing as the nodes table: position 0 is the cluster's super node, and position k
	 * is clusterNodes[cluster][k-1].
	 */
	public NodeInfo getNodeInfo( int clusterIndex, int nodeIndex )
	{
		if ( 0 == nodeIndex )
			return superNodes[clusterIndex];
		else
			return clusterNodes[clusterIndex][nodeIndex - 1];
	}
	
	/**
	 * Splits the ID space into num equal bins. Each cluster adds its numNodesPerCluster cluster
	 * nodes to the bin of its shared prefix.
	 */
	public double[] getNodePrefixDistributionData( int num )
	{
		double[] data = new double[num];
		
		// IDs prefix distribution
		for( int index = 0; index < numClusters; ++index )
		{
			// Computes prefix * num / 2^hashSpaceSize; with 8 bits and num 4, prefix 0xC0 (192)
			// lands in bin 3. IDs are below 2^hashSpaceSize, so the index stays below num.
			int numIndex = superNodes[index].nodeIdPrefix
						   .multiply( BigInteger.valueOf( (long)num ) )
						   .divide( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
						   .intValue();
			// One bin update per cluster, weighted by its cluster-node count, instead of one
			// update per node.
			data[numIndex] += (double)numNodesPerCluster;
		}
		
		return data;
	}
	
	/**
	 * Counts one entry per node, super nodes and cluster nodes alike, in the suffix bin it falls
	 * into, using the same scaling as the prefix histogram.
	 */
	public double[] getNodeSuffixDistributionData( int num )
	{
		double[] data = new double[num];
		
		// IDs suffix distribution
		for( int index = 0; index < numClusters; ++index )
		{
			int numIndex = superNodes[index].nodeIdSuffix
						   .multiply( BigInteger.valueOf( (long)num ) )
						   .divide( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
						   .intValue();
			++data[numIndex];
		}
		for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
		{
			for( int index = 0; index < numNodesPerCluster; ++index )
			{
				int numIndex = clusterNodes[clusterIndex][index].nodeIdSuffix
							   .multiply( BigInteger.valueOf( (long)num ) )
							   .divide( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
							   .intValue();
				++data[numIndex];
			}
		}
		
		return data;
	}
	
	/**
	 * Histogram of join times, scaled to joins per period. With an axis range of 40, a tick step
	 * of 10 and num 2, there are 8 bins, each spanning half a tick.
	 */
	public double[] getOpJoinRateData( int num, long period )
	{
		// num bins per tick step: (num * range) / unit, for example (2 * 40) / 10 = 8.
		int numPoints = (int)( ( num * opDurationRange ) / opDurationUnit );
		double[] data = new double[numPoints];
		for( int index = 0; index < numPoints; ++index )
			data[index] = 0;
		
		// Operations list
		for( OperationInfo op : operations )
		{
			if ( op.opType == OperationType.JOIN )
			{
				// Maps a time onto the bins spanning 0 to range * mag. A join at 25 minutes on a
				// 40-minute axis with 8 bins lands in bin 5.
				int numIndex = (int)( ( op.time * numPoints ) / ( opDurationRange * opDurationMag ) );
				++data[numIndex];
			}
		}
		// A bin spans unit * mag / num time units, and dividing each count by that span over
		// period turns it into a count per period.
		double unit = (double)opDurationUnit * opDurationMag / (double)( num * period );
		for( int index = 0; index < numPoints; ++index )
			data[index] /= unit;
		
		return data;
	}
	
	/**
	 * Same binning and scaling as the join rate, restricted to LEAVE operations; no LEAVE
	 * operation is created in calculateNodes.
	 */
	public double[] getOpLeaveRateData( int num, long period )
	{
		int numPoints = (int)( ( num * opDurationRange ) / opDurationUnit );
		double[] data = new double[numPoints];
		for( int index = 0; index < numPoints; ++index )
			data[index] = 0;
		
		// Operations list
		for( OperationInfo op : operations )
		{
			if ( op.opType == OperationType.LEAVE )
			{
				int numIndex = (int)( ( op.time * numPoints ) / ( opDurationRange * opDurationMag ) );
				++data[numIndex];
			}
		}
		double unit = (double)opDurationUnit * opDurationMag / (double)( num * period );
		for( int index = 0; index < numPoints; ++index )
			data[index] /= unit;
		
		return data;
	}
	
	/**
	 * Same binning and scaling as the join rate, restricted to STORE operations.
	 */
	public double[] getOpStoreRateData( int num, long period )
	{
		int numPoints = (int)( ( num * opDurationRange ) / opDurationUnit );
		double[] data = new double[numPoints];
		for( int index = 0; index < numPoints; ++index )
			data[index] = 0;
		
		// Operations list
		for( OperationInfo op : operations )
		{
			if ( op.opType == OperationType.STORE )
			{
				int numIndex = (int)( ( op.time * numPoints ) / ( opDurationRange * opDurationMag ) );
				++data[numIndex];
			}
		}
		double unit = (double)opDurationUnit * opDurationMag / (double)( num * period );
		for( int index = 0; index < numPoints; ++index )
			data[index] /= unit;
		
		return data;
	}
	
	/**
	 * Same binning and scaling as the join rate, restricted to LOOKUP operations.
	 */
	public double[] getOpLookupRateData( int num, long period )
	{
		int numPoints = (int)( ( num * opDurationRange ) / opDurationUnit );
		double[] data = new double[numPoints];
		for( int index = 0; index < numPoints; ++index )
			data[index] = 0;
		
		// Operations list
		for( OperationInfo op : operations )
		{
			if ( op.opType == OperationType.LOOKUP )
			{
				int numIndex = (int)( ( op.time * numPoints ) / ( opDurationRange * opDurationMag ) );
				++data[numIndex];
			}
		}
		double unit = (double)opDurationUnit * opDurationMag / (double)( num * period );
		for( int index = 0; index < numPoints; ++index )
			data[index] /= unit;
		
		return data;
	}
	
	/**
	 * Counts stored keys per prefix bin, with the scaling used by the node prefix histogram; since
	 * key prefixes are cluster prefixes, the counts fall only in bins that hold some cluster.
	 */
	public double[] getKeysPrefixDistributionData( int num )
	{
		double[] data = new double[num];
		
		// IDs prefix distribution
		for( DHTInfo dhtInfo : dht )
		{
			int numIndex = dhtInfo.keyPrefix
						   .multiply( BigInteger.valueOf( (long)num ) )
						   .divide( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
						   .intValue();
			++data[numIndex];
		}
		
		return data;
	}
	
	/**
	 * Counts stored keys per suffix bin; suffixes are fresh random values, so they spread over the
	 * whole ID space.
	 */
	public double[] getKeysSuffixDistributionData( int num )
	{
		double[] data = new double[num];
		
		// IDs suffix distribution
		for( DHTInfo dhtInfo : dht )
		{
			int numIndex = dhtInfo.keySuffix
						   .multiply( BigInteger.valueOf( (long)num ) )
						   .divide( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
						   .intValue();
			++data[numIndex];
		}
		
		return data;
	}
	
	/**
	 * Labels for num bin boundaries in hex. With 8 bits and num 5 they are 0, 40, 80, C0 and FF.
	 */
	public String[] getNodeDistributionAxisPoints( int num )
	{
		String[] axis = new String[num];
		
		// Even labels split 2^hashSpaceSize into num - 1 equal steps: 1 * 256 / 4 = 64, which is
		// 40 in hex.
		for( int index = 0; index < num - 1; ++index )
		{
			axis[index] = BigInteger.valueOf( (long)index )
						  .multiply( BigInteger.ONE.shiftLeft( hashSpaceSize ) )
						  .divide( BigInteger.valueOf( (long)( num - 1 ) ) )
						  .toString( 16 ).toUpperCase();
		}
		// The last label is the largest possible ID, 2^hashSpaceSize - 1, rather than
		// 2^hashSpaceSize itself.
		axis[num - 1] = BigInteger.ONE.shiftLeft( hashSpaceSize )
						.subtract( BigInteger.ONE )
						.toString( 16 ).toUpperCase();
		
		return axis;
	}
	
	/**
	 * One label per tick from 0 to the axis range, for example "0", "10", "20", "30", "40" for a
	 * 40-unit range with a tick step of 10.
	 */
	public String[] getOperationRateAxisPoints()
	{
		// The range is a whole multiple of the tick step, so this division is exact.
		int numUnits = (int)( opDurationRange / opDurationUnit );
		String[] axis = new String[numUnits + 1];
		
		for( int index = 0; index <= numUnits; ++index )
			axis[index] = String.valueOf( index * opDurationUnit );
		
		return axis;
	}
	
	public String getOperationsRateAxisUnit()
	{
		return opDurationUnitStr;
	}
	
	/**
	 * Returns the bin index a time would take in the rate histograms built with the same num, so a
	 * chart can mark that moment.
	 */
	public int getTimePoint( long time, int num  )
	{
		int numPoints = (int)( ( num * opDurationRange ) / opDurationUnit );
		
		// Uses the same formula as the rate methods' bin index, so the two always agree.
		return (int)( ( time * numPoints ) / ( opDurationRange * opDurationMag ) );
	}
	
	/**
	 * One hex prefix per cluster in cluster order; index i pairs with getIDSuffixList(i).
	 */
	public String[] getIDPrefixList()
	{
		String[] list = new String[numClusters];
		
		for( int index = 0; index < numClusters; ++index )
		{
			list[index] = superNodes[index].nodeIdPrefix.toString( 16 ).toUpperCase();
		}
		
		return list;
	}
	
	/**
	 * The super node's suffix comes first, then the cluster nodes in position order, matching
	 * getNodeInfo's nodeIndex.
	 */
	public String[] getIDSuffixList( int clusterIndex )
	{
		String[] list = new String[numNodesPerCluster + 1];
	
		// Suffixes are unique only by chance, since each is drawn at random.
		list[0] = superNodes[clusterIndex].nodeIdSuffix.toString( 16 ).toUpperCase();
		for( int index = 0; index < numNodesPerCluster; ++index )
		{
			list[index + 1] = clusterNodes[clusterIndex][index].nodeIdSuffix.toString( 16 ).toUpperCase();
		}
		
		return list;
	}
	
	/**
	 * A new model is created on every call; it reads the live fields, so repeated calls show the
	 * same data.
	 */
	public void setNodesTable( JTable table )
	{
		// Set table model
		NodesTableModel model = new NodesTableModel();
		// Replacing the model resets the table's columns to the model's column names.
		table.setModel( model );
		
		// Force single selection
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}
	
	public void setOperationsTable( JTable table )
	{
		// Set table model
		OperationsTableModel model = new OperationsTableModel();
		table.setModel( model );
		
		// Force single selection
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}
	
	public void setDHTTable( JTable table )
	{
		// Set table model
		DHTTableModel model = new DHTTableModel();
		table.setModel( model );
		
		// Force single selection
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}
	
	/**
	 * Writes the simulator configuration as indented UTF-8 XML and returns 0, or -1 after printing
	 * a message if the file cannot be opened, the serializer cannot be set up, or serialization
	 * fails.
	 */
	public int generateInputXMLFile( String name )
	{
		FileOutputStream file;
		XMLSerializer serializer;
		
		// Create file output stream
		try
		{
			// The file is created or truncated at once, so a later failure can leave a partial
			// file behind.
			file = new FileOutputStream( name );
		}
		catch( Exception e )
		{
			System.out.println( "Cannot create XML file '" + name + "'" );
			return -1;
		}
		
		// Init the XML serializer
		OutputFormat of = new OutputFormat( "XML", "utf-8", true );
		// Indenting must be turned on as well as given an amount for the indent to take effect in
		// the output.
		of.setIndent( 1 );
		of.setIndenting( true );
		serializer = new XMLSerializer( file, of );
		try
		{
			// asDOMSerializer can throw IOException, so it is wrapped here and its stream is
			// closed on failure.
			serializer.asDOMSerializer();
		}
		catch( Exception e )
		{
			System.out.println( "Cannot create XML file '" + name + "'" );
			try { file.close(); } catch( Exception ce ) {}
			return -1;
		}
		
		// Serialize
		Document doc = new DocumentImpl();
		// The Configuration element becomes the document root, and only that element is serialized
		// below.
		doc.appendChild( generateXMLConfiguration( doc ) );
		try
		{
			serializer.serialize( doc.getDocumentElement() );
		}
		catch( Exception e )
		{
			System.out.println( "Cannot create XML file '" + name + "'" );
			try { file.close(); } catch( Exception ce ) {}
			return -1;
		}

		// Close the stream
		try
		{
			// Close failures are ignored, since the content has already been serialized to the
			// stream.
			file.close();
		}
		catch( Exception e ) {}
		
		// Return
		return 0;
	}
	
	/**
	 * Child order is the order written to the file: defaults first, so the $-references used by
	 * later elements follow the Variable definitions.
	 */
	private Node generateXMLConfiguration( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Configuration" );
		
		// Defines the variables that SimulatorCore ($seed) and Scenario ($actions) refer to.
		element.appendChild( generateXMLDefault( doc ) );
		element.appendChild( generateXMLSimulatorCore( doc ) );
		element.appendChild( generateXMLNetwork( doc ) );
		element.appendChild( generateXMLHierarchicalKademlia( doc ) );
		element.appendChild( generateXMLHostBuilder( doc ) );
		element.appendChild( generateXMLScenario( doc ) );
		
		return element;
	}
	
	/**
	 * Holds the named defaults; the actions variable names the file that generateInputActionsFile
	 * is expected to write.
	 */
	private Node generateXMLDefault( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Default" );

		// These values are fixed and do not depend on the generated data.
		element.appendChild( generateXMLVariable( doc, "seed", "17000" ) );
		element.appendChild( generateXMLVariable( doc, "size", "3001" ) );
		element.appendChild( generateXMLVariable( doc, "actions", "actions.dat" ) );

		
		return element;
	}
	
	/**
	 * Builds one Variable element with name and value attributes and no namespace.
	 */
	private Node generateXMLVariable( Document doc, String name, String value )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Variable" );
		
		element.setAttributeNS( null, "name", name );
		element.setAttributeNS( null, "value", value );

		return element;
	}
	
	/**
	 * Uses the seed variable by reference and nests the scheduler inside it.
	 */
	private Node generateXMLSimulatorCore( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "SimulatorCore" );
		
		// Attributes
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.simengine.DefaultSimulator" );
		element.setAttributeNS( null, "static", "getInstance" );
		// "$seed" is written literally; it refers to the Variable of that name in Default.
		element.setAttributeNS( null, "seed", "$seed" );
		
		// Child nodes
		element.appendChild( generateXMLScheduler( doc ) );

		return element;
	}
	
	/**
	 * Its finishAt attribute carries simDuration in the same time units as the operation times.
	 */
	private Node generateXMLScheduler( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Scheduler" );
		
		// Attributes
		element.setAttributeNS( null, "finishAt", String.valueOf( simDuration ) );
		// Only finishAt depends on the inputs; the class and static attributes are fixed.
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.simengine.CalendarScheduler" );
		element.setAttributeNS( null, "static", "getCalendarScheduler" );

		return element;
	}
	
	/**
	 * Network section with fixed settings and three fixed child elements: latency model, position
	 * distribution and bandwidth.
	 */
	private Node generateXMLNetwork( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Network" );
		
		// Attributes
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory" );
		
		// Child nodes
		element.appendChild( generateXMLLatencyModel( doc ) );
		// Its only attribute names a random generator class from the math library that the
		// generator also uses.
		element.appendChild( generateXMLPositionDistribution( doc ) );
		element.appendChild( generateXMLBandwidth( doc ) );

		return element;
	}
	
	/**
	 * A fixed latency value written as a string.
	 */
	private Node generateXMLLatencyModel( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "LatencyModel" );
		
		// Attributes
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.network.simple.StaticLatencyModel" );
		element.setAttributeNS( null, "latency", "10" );

		return element;
	}
	
	/**
	 * Carries only a class attribute and no child elements.
	 */
	private Node generateXMLPositionDistribution( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "PositionDistribution" );
		
		// Attributes
		element.setAttributeNS( null, "class", "org.apache.commons.math.random.JDKRandomGenerator" );
		
		return element;
	}
	
	/**
	 * Default inbound and outbound bandwidth as fixed strings, plus an empty distribution
	 * attribute.
	 */
	private Node generateXMLBandwidth( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Bandwidth" );
		
		// Attributes
		element.setAttributeNS( null, "defaultIn", "100" );
		element.setAttributeNS( null, "defaultOut", "200" );
		element.setAttributeNS( null, "distribution", "" );

		return element;
	}
	
	/**
	 * Factory and port for the overlay nodes, shared by every host.
	 */
	private Node generateXMLHierarchicalKademlia( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "HierarchicalKademlia" );
		
		// Attributes
		element.setAttributeNS( null, "class", "org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNodeFactory" );
		element.setAttributeNS( null, "port", "400" );

		return element;
	}
	
	/**
	 * experimentSize is numNodes, and exactly that many Host elements follow: numNodesPerCluster +
	 * 1 for each cluster.
	 */
	private Node generateXMLHostBuilder( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "HostBuilder" );
		
		// Attributes
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.scenario.DefaultHostBuilder" );
		// Must equal the number of Host children below, since both come from the same cluster
		// sizes.
		element.setAttributeNS( null, "experimentSize", String.valueOf( numNodes ) );
		
		// Add cluster hosts
		for( int clusterIndex = 0; clusterIndex < numClusters; ++clusterIndex )
		{
			// Add cluster nodes
			for( int index = 0; index < numNodesPerCluster + 1; ++index )
			{
				// Position 0 is the super node and positions 1 through numNodesPerCluster are its
				// cluster nodes, the same numbering as getNodeInfo.
				element.appendChild( generateXMLHost( doc, clusterIndex, index ) );
			}
		}

		return element;
	}
	
	/**
	 * The id repeats the NodeInfo name format, so the actions file lines refer to these hosts.
	 */
	private Node generateXMLHost( Document doc, int clusterIndex, int index )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Host" );
		
		// Attributes
		element.setAttributeNS( null, "id", "Peer_" + String.valueOf( clusterIndex )
									        + "_" + String.valueOf( index ) );
		
		// Child nodes
		element.appendChild( doc.createElementNS( null, "Network" ) );
		// The empty Network element comes before the overlay settings for each host.
		element.appendChild( generateXMLHostHierarchicalKademlia( doc, clusterIndex, index ) );

		return element;
	}
	
	/**
	 * IDs are written in decimal here, unlike the hex used in the tables. Super nodes get their
	 * own prefix and suffix, while cluster nodes get their super node's prefix and suffix plus
	 * their own suffix.
	 */
	private Node generateXMLHostHierarchicalKademlia( Document doc, int clusterIndex, int index )
	{
		// Create the node
		Element element = doc.createElementNS( null, "HierarchicalKademlia" );

		// Attributes
		if ( 0 == index )
		{
			element.setAttributeNS( null, "super", "true" );
			element.setAttributeNS( null, "idPrefix", superNodes[clusterIndex].nodeIdPrefix.toString() );
			element.setAttributeNS( null, "idSuffix", superNodes[clusterIndex].nodeIdSuffix.toString() );
		}
		else
		{
			// Converts the host position to a clusterNodes index, since position 0 was handled by
			// the super branch.
			index--;
			element.setAttributeNS( null, "super", "false" );
			element.setAttributeNS( null, "superPrefix", clusterNodes[clusterIndex][index].nodeIdPrefix.toString() );
			element.setAttributeNS( null, "superSuffix", clusterNodes[clusterIndex][index].superIdSuffix.toString() );
			element.setAttributeNS( null, "idSuffix", clusterNodes[clusterIndex][index].nodeIdSuffix.toString() );
		}
		
		return element;
	}
	
	/**
	 * Points the scenario at the actions file through the $actions variable.
	 */
	private Node generateXMLScenario( Document doc )
	{
		// Create the node
		Element element = doc.createElementNS( null, "Scenario" );
		
		// Attributes
		element.setAttributeNS( null, "class", "de.dortario.kom.p2psim.impl.scenario.CSVScenarioFactory" );
		// Written literally and resolved through the Variable named actions in Default.
		element.setAttributeNS( null, "actionsFile", "$actions" );

		return element;
	}
	
	/**
	 * Writes one line per operation in sorted time order, as "<name> <time> <action> [args]" with
	 * decimal IDs and CRLF endings. It returns -1 if the file cannot be opened or any line fails;
	 * otherwise it returns 0.
	 */
	public int generateInputActionsFile( String name )
	{
		FileOutputStream file;
		OutputStreamWriter writer;
		// Only the earliest join is written without entry IDs. Super node 0's join is the only one
		// generated without them.
		boolean firstJoin = true;
		int result = 0;
		
		// Create file output stream
		try
		{
			file = new FileOutputStream( name );
		}
		catch( Exception e )
		{
			System.out.println( "Cannot create actions file '" + name + "'" );
			return -1;
		}
		// No charset is given, so the platform default encoding is used for the text.
		writer = new OutputStreamWriter( file );
		
		// Serialize
		for( OperationInfo op : operations )
		{
			try
			{
				if ( op.opType == OperationType.JOIN )
				{
					// Relies on the operations list being sorted, so the earliest join reaches
					// this branch first.
					if ( firstJoin )
					{
						writer.write( op.nodeInfo.name + " " + String.valueOf( op.time )
									 + " join" + "\r\n" );
						firstJoin = false;
					}
					else
					{
						// Later joins append the entry or bootstrap node's prefix and suffix; a
						// join whose parameters are null would fail here and be reported by the
						// catch below.
						writer.write( op.nodeInfo.name + " " + String.valueOf( op.time )
									  + " join " + op.opParamPrefix.toString()
									  + " " + op.opParamSuffix.toString() + "\r\n" );
					}
				}
				else if ( op.opType == OperationType.LEAVE )
				{
					writer.write( op.nodeInfo.name + " " + String.valueOf( op.time )
								  + " leave" + "\r\n" );
				}
				else if ( op.opType == OperationType.STORE )
				{
					writer.write( op.nodeInfo.name + " " + String.valueOf( op.time )
								  + " store " + op.opParamPrefix.toString()
								  + " " + op.opParamSuffix.toString()
								  + " " + op.opParamData + "\r\n" );
				}
				else if ( op.opType == OperationType.LOOKUP )
				{
					// Lookups carry only the key, with no value.
					writer.write( op.nodeInfo.name + " " + String.valueOf( op.time )
								  + " lookup_value "
								  + op.opParamPrefix.toString()
								  + " " + op.opParamSuffix.toString() + "\r\n" );
				}
				// Flushing after each operation keeps a failed write confined to its own line.
				// A failure is logged, the other lines are still written, and the method returns
				// -1.
				writer.flush();
			}
			catch( Exception e )
			{
				// The failure is reported with the peer and time, and the loop continues with the
				// next operation.
				System.out.println( "Cannot write operation for peer " + op.nodeInfo.name
									+ " at time " + op.time + " in the actions file" );
				result = -1;
			}
		}
		
		// Close the stream
		try
		{
			// Flush and close errors are ignored and do not change the result; only write failures
			// set -1.
			writer.flush();
		}
		catch( Exception e ) {}
		try
		{
			writer.close();
		}
		catch( Exception e ) {}
		try
		{
			file.close();
		}
		catch( Exception e ) {}
		
		// Return
		return result;
	}

	/**
	 * Bit length of every generated ID. The histogram and axis methods scale by 2^hashSpaceSize.
	 */
	public byte getHashSpaceSize()
	{
		return hashSpaceSize;
	}
}
