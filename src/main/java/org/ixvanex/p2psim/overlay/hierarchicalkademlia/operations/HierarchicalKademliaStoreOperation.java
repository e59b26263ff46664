package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import java.util.List;
import java.util.TreeMap;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaComparators;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaHashValue;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayContact;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaValueMsg;

/**
 * This class is an extended version of the HierarchicalKademliaNodeLookupOperation.
 * It performs the lookup for the key and, on success, stores the value at the
 * closest cluster contacts found (locally if this node is one of them).
 */
public class HierarchicalKademliaStoreOperation extends
		HierarchicalKademliaNodeLookupOperation {

	private final HierarchicalKademliaHashValue value;

	/**
	 * Passes false as the last lookup flag, unlike the join and refresh lookups, which pass true.
	 */
	public HierarchicalKademliaStoreOperation(int operationID, HierarchicalKademliaOverlayID key, HierarchicalKademliaHashValue value, HierarchicalKademliaOverlayNode node, OverlayMessageCategory category, MessageManager messageManager) {
		super(operationID, key, node, category, messageManager, false);
		this.value = value;
	}
	
	/**
	 * Starts the lookup on the levels that match the key: cluster and super
	 * level if the key equals the own ID, the cluster level if only the prefix
	 * matches, and the super level otherwise.
	 */
	@Override
	protected void execute() {
		// Comparators and contact maps are built before the status check, so they are set even on
		// the early-failure path.
		prefixComparator = new HierarchicalKademliaComparators.PrefixComparator(key.getIDPrefix());
		suffixComparator = new HierarchicalKademliaComparators.SuffixComparator(key.getIDSuffix());
		contactsSuper = new TreeMap<>(prefixComparator);
		contactsCluster = new TreeMap<>(suffixComparator);
		
		// Only a PRESENT node may store. Any other status fails immediately, before the start time
		// and the timeout are set.
		if (node.getPeerStatus() != HierarchicalKademliaOverlayNode.PeerStatus.PRESENT) {
			operationFinished(false);
			return;
		}
		
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		
		// Choose the lookup levels depending on how the key matches my ID
		if (peerID.getIDPrefix().equals(key.getIDPrefix()) && peerID.getIDSuffix().equals(key.getIDSuffix())) {
			// CASE 1: key equals my ID -> look up on cluster and super level
			lookupType = LookupType.SELF;
			initClusterLookup();
			initSuperLookup();
		} else if (peerID.getIDPrefix().equals(key.getIDPrefix())) {
			// CASE 2: I have a matching prefix -> look up close peers inside my cluster
			lookupType = LookupType.CLUSTER;
			initClusterLookup();
		} else {
			// CASE 3: Prefix doesn't match -> look up on the super level to find a peer in the right cluster
			lookupType = LookupType.SUPER;
			initSuperLookup();
		}

		// One overall limit for all levels started above.
		scheduleOperationTimeout(HierarchicalKademliaConfig.LOOKUP_OPERATION_TIMEOUT);
	}
	
	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
		
		if (success) {
			// The value is stored only at the contacts returned by getClosestClusterContacts.
			// Super-level contacts found by the lookup receive nothing here.
			List<HierarchicalKademliaOverlayContact> contacts = getClosestClusterContacts();
			DataCollector.CollectData(node, DataCollector.DataType.OPERATION_STORE_SUCCESS, "Operation", this, "Key", key, "Value", value, "Contacts", contacts);
			for (HierarchicalKademliaOverlayContact contact : contacts) {
				if (contact.getOverlayID().equals(node.getOverlayID())) { // If I'm one of the closest nodes, just add the entry to my own table
					node.getHashTable().addValue(key, value);
				} else {
					// For all other nodes, send a message containing the data to be inserted 
					HierarchicalKademliaValueMsg valueMsg = new HierarchicalKademliaValueMsg(node.getOverlayID(), contact.getOverlayID(), node.getSuperLevel(), category, key, value, node.getPort());
					ServiceCategory udp = new ServiceCategoryImpl(false, false);
					messageManager.sendMessage(valueMsg, contact.getTransportAddress(), udp);
				}
			}
		} else {
			DataCollector.CollectData(node, DataCollector.DataType.OPERATION_STORE_FAIL, "Operation", this);
		}
		
		stats(success);
		
		// The same event type is raised on success and on failure.
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
		node.notifyHandlers(event);
	}
	
	@Override
	protected void stats(boolean success) {
		// Duration is end time minus start time. For example, a start of 1000 and an end of 1450
		// give 450.
		DataCollector.CollectData(node, DataCollector.DataType.OPERATION_STORE_STATS, "Operation",
		                          this, "Key", key, "Success", Boolean.valueOf(success),
		                          "Duration", Long.valueOf(statsEndTime - statsStartTime),
		                          "ContactedSuperPeers", statsContactedSuperPeers,
		                          "ContactedClusterPeers", statsContactedClusterPeers);
	}

}
