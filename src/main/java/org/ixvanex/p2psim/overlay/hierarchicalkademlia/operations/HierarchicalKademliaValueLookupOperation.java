package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.util.logging.SimLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.log4j.Logger;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaComparators;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaHashValue;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaOverlayMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaValueMsg;

/**
 * Value Lookup Operation (find value)
 * 
 */
public class HierarchicalKademliaValueLookupOperation extends HierarchicalKademliaNodeLookupOperation {

	/**
	 * A value lookup is a node lookup that also accepts VALUE replies. It ends successfully as
	 * soon as one VALUE reply carries the chosen key.
	 */
	private static final Logger log = SimLogger
			.getLogger(HierarchicalKademliaValueLookupOperation.class);

	/**
	 * Stays null until a matching VALUE reply arrives. A failed lookup reports null in its stats.
	 */
	private HierarchicalKademliaHashValue value;
	
	/**
	 * Construct a Key Lookup Operation with a key
	 * 
	 * @param operationID Operation identifier
	 * @param key Lookup key
	 * @param node Reference to overlay node
	 * @param category Operation category
	 * @param messageManager Message manager (for sending messages)
	 */
	public HierarchicalKademliaValueLookupOperation(	int operationID,
														HierarchicalKademliaOverlayID key,
														HierarchicalKademliaOverlayNode node,
														OverlayMessageCategory category,
														MessageManager messageManager ) {
		
		super(operationID, key, node, category, messageManager, false);
		isValueLookup = true;
	}
	/**
	 * Construct a Key Lookup Operation with a list of possible keys
	 * 
	 * @param operationID Operation identifier
	 * @param keys List of possible keys
	 * @param node Reference to overlay node
	 * @param category Operation category
	 * @param messageManager Message manager (for sending messages)
	 */
	public HierarchicalKademliaValueLookupOperation(	int operationID,
														List<HierarchicalKademliaOverlayID> keys,
														HierarchicalKademliaOverlayNode node,
														OverlayMessageCategory category,
														MessageManager messageManager ) {
		
		super(operationID, keys, node, category, messageManager, false);
		isValueLookup = true;
	}

	@Override
	public void execute() {
		
		// With the list constructor, key is null, so one key is chosen at random from those not
		// already in the local hash table. If every key is already stored locally, the method
		// returns before any timeout is scheduled or any handler is notified.
		if (null == key){
		
			JDKRandomGenerator randomGen = new JDKRandomGenerator();
			
			List<HierarchicalKademliaOverlayID> listKeys = new ArrayList<HierarchicalKademliaOverlayID>();
			
			for (int i = 0; i < keys.size(); i++){
				if (!node.getHashTable().exists(keys.get(i))) listKeys.add(keys.get(i));
			}
			
			if (listKeys.size() <= 0) return;
			
			key = listKeys.get(randomGen.nextInt(listKeys.size()));
		}
		// The comparators depend on the resolved key, so they must be built after the key is
		// chosen and before the contact maps that use them.
		prefixComparator = new HierarchicalKademliaComparators.PrefixComparator(key.getIDPrefix());
		suffixComparator = new HierarchicalKademliaComparators.SuffixComparator(key.getIDSuffix());
		
		contactsSuper = new TreeMap<>(prefixComparator);
		contactsCluster = new TreeMap<>(suffixComparator);
		
		// A peer that is not PRESENT fails at once. Because the contact maps already exist at this
		// point, later calls still find them.
		if (node.getPeerStatus() != HierarchicalKademliaOverlayNode.PeerStatus.PRESENT){
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		
		// An exact match on both prefix and suffix runs the cluster and super lookups together. A
		// prefix-only match stays inside the cluster. Anything else goes to super peers.
		if (	(peerID.getIDPrefix().equals(key.getIDPrefix())) &&
				(peerID.getIDSuffix().equals(key.getIDSuffix()))	) {
			
			lookupType = LookupType.SELF;
			initClusterLookup();
			initSuperLookup();
		} else if ( peerID.getIDPrefix().equals(key.getIDPrefix()) ) {
			
			lookupType = LookupType.CLUSTER;
			initClusterLookup();
		} else {
			
			lookupType = LookupType.SUPER;
			initSuperLookup();
		}		
		scheduleOperationTimeout(HierarchicalKademliaConfig.LOOKUP_OPERATION_TIMEOUT);
		
	}
	
	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commID) {
		
		// Replies that arrive after the operation has finished are ignored.
		if (!isFinished()){
		
			try{
				
				// A message that is not an overlay message hits the empty catch and is dropped
				// without failing the operation.
				HierarchicalKademliaOverlayMsg kademliaMsg = (HierarchicalKademliaOverlayMsg) msg;
				
				switch ((kademliaMsg).getType()) {
					case VALUE:
						
						// Stress is counted only for VALUE replies, not for node lookup replies.
						node.incStress(); // INCREMENTED STRESS
						
						processValueLookupReply(msg, senderAddr, commID);
						break;
						
					case NODE_LOOKUP_REPLY:
						
						super.receive(msg, senderAddr, commID);
						break;
						
					default:
				}
				
			} catch (ClassCastException e){}
		}
	}
	
	/**
	 * Processes the KademliaValueMsg and its content accordingly.
	 * 
	 * @param msg Non-null and non-empty message
	 * @param senderAddr Non-null and non-empty sender address
	 * @param commID Communication ID
	 */
	protected void processValueLookupReply(Message msg, TransportAddress senderAddr, int commID) {
		// A VALUE-typed message of the wrong class fails the whole operation.
		try {
			HierarchicalKademliaValueMsg valueMsg = (HierarchicalKademliaValueMsg) msg;
			
			// A value for a different key is ignored and the lookup keeps running. A match is
			// cached locally before finishing.
			if (key.equals(valueMsg.getKey())) {
				this.value = valueMsg.getValue();
				// Add value to Hash Table
				node.getHashTable().addValue(key, value);
				operationFinished(true);
			}
		} catch (ClassCastException e){ operationFinished(false); }
	}

	/** Notifies the associated Event Handler that this Operation is finished
	 *  and whether it was successful.
	 *
	 * @param success True if operation was successful; false otherwise
	 */
	@Override
	protected void notifyEventHandler(boolean success) {
		// The duration spans from the start of execute to this notification.
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
		
		DataCollector.CollectData(node,
				(success) ? DataCollector.DataType.OPERATION_VALUE_LOOKUP_SUCCESS : DataCollector.DataType.OPERATION_VALUE_LOOKUP_FAIL,
				"Operation", this);
		
		stats(success);

		OverlayEvent event = new OverlayEvent(	OverlayEvent.Type.OTHER_OPERATION_FINISHED,
												null,
												node,
												this.getOperationID());
		node.notifyHandlers(event);
	}
	
	@Override
	protected void stats(boolean success){
		
		// For a peer that is no longer PRESENT this detailed record is skipped, but the success or
		// fail record above is still collected.
		if (!(node.getPeerStatus() == HierarchicalKademliaOverlayNode.PeerStatus.PRESENT)) return;
		
		DataCollector.CollectData(	node,
									DataCollector.DataType.OPERATION_VALUE_LOOKUP_STATS,
									"Operation", this,
									"Key", key,
									"Success", success,
									"Duration", (statsEndTime - statsStartTime),
									"Value", value,
									"ContactedSuperPeers", statsContactedSuperPeers,
									"ContactedClusterPeers", statsContactedClusterPeers
									);
	}
	
}
