package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaComparators;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayContact;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaRoutingTable;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaNodeLookupMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaNodeLookupReplyMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaOverlayMsg;

/**
 * Operation to perform the findNodes lookup operation.
 *
 */
public class HierarchicalKademliaNodeLookupOperation extends Operation
		implements MessageReceiver {

	protected HierarchicalKademliaOverlayNode node;
	protected HierarchicalKademliaOverlayID key;
	protected List<HierarchicalKademliaOverlayID> keys;
	protected OverlayMessageCategory category;
	protected MessageManager messageManager;
	protected short localPort;
	
	protected boolean isValueLookup;
	
	protected HierarchicalKademliaRoutingTable routingTable0;
	protected HierarchicalKademliaRoutingTable routingTable1;
	
	/** True if the query is for the super level, false otherwise */
	protected boolean superLevel;
	
	/** Peer ID of the initiator of the Lookup Operation */
	protected HierarchicalKademliaOverlayID peerID;
	
	/** Map of Messages related with the Operation*/
	protected Map<Integer, HierarchicalKademliaOverlayContact> clusterLookupQueue;
	
	protected Map<Integer, HierarchicalKademliaOverlayContact> superLookupQueue;
	
	/** Map of the super level contacts with the actual State associated to them, ordered by distance*/
	protected Map<HierarchicalKademliaOverlayContact, State> contactsSuper;
	
	protected Map<HierarchicalKademliaOverlayContact, State> contactsCluster;
	
	protected BigInteger lastClusterDistance;

	protected BigInteger lastSuperDistance;
	
	/** Comparators to sort contacts */
	protected HierarchicalKademliaComparators.PrefixComparator prefixComparator;
	protected HierarchicalKademliaComparators.SuffixComparator suffixComparator;
	
	protected LookupType lookupType;
	protected boolean finishedSelf = false;
	
	protected List<HierarchicalKademliaOverlayContact> closestClusterContacts;
	protected List<HierarchicalKademliaOverlayContact> closestSuperContacts;
	
	protected List<HierarchicalKademliaOverlayContact> statsContactedSuperPeers;
	protected List<HierarchicalKademliaOverlayContact> statsContactedClusterPeers;
	protected long statsStartTime;
	protected long statsEndTime;
	
	protected boolean clusterLastAttempt = false;
	protected boolean superLastAttempt = false;
	
	protected boolean maintenance = false;
	

	/**
	 * Create a findNodes lookup operation to find the k closest nodes to a supplied key
	 * 
	 * @param operationID The identifier of the operation.
	 * @param key The destination key.
	 * @param node The node which initiate the lookup.
	 * @param category The message category.
	 * @param messageManager The message manager.
	 * @param maintenance True if the lookup is done for maintenance.
	 */
	public HierarchicalKademliaNodeLookupOperation(int operationID, HierarchicalKademliaOverlayID key, 
			HierarchicalKademliaOverlayNode node, OverlayMessageCategory category, MessageManager messageManager, boolean maintenance) {
		super(operationID);
		this.key = key;
		this.keys = null;
		
		Init(operationID, node,	category, messageManager, maintenance);
	}
	
	/**
	 * Create a findNodes lookup operation to find the k closest nodes to a supplied list of keys
	 * 
	 * @param operationID The identifier of the operation.
	 * @param keys The destination keys.
	 * @param node The node which initiate the lookup.
	 * @param category The message category.
	 * @param messageManager The message manager.
	 * @param maintenance True if the lookup is done for maintenance.
	 */
	public HierarchicalKademliaNodeLookupOperation (int operationID, List<HierarchicalKademliaOverlayID> keys, 
			HierarchicalKademliaOverlayNode node, OverlayMessageCategory category, MessageManager messageManager, boolean maintenance) {
		super(operationID);
		
		this.keys = keys;
		this.key = null;
		
		Init(operationID, node,	category, messageManager, maintenance);			
	}
	
	/**
	 * Shared by both constructors. It caches the node's routing tables, level and own ID when the
	 * operation is built.
	 */
	protected void Init(int operationID, HierarchicalKademliaOverlayNode node, 
			OverlayMessageCategory category, MessageManager messageManager, 
			boolean maintenance) {
		
		this.node = node;		
		this.category = category;
		this.messageManager = messageManager;
		this.localPort = node.getPort();
		
		this.isValueLookup = false;
		
		this.routingTable0 = node.getRoutingTable0();
		this.routingTable1 = node.getRoutingTable1();
		this.superLevel = node.getSuperLevel();
		
		this.clusterLookupQueue = new HashMap<Integer, HierarchicalKademliaOverlayContact>();
		this.superLookupQueue = new HashMap<Integer, HierarchicalKademliaOverlayContact>();
		
		this.peerID = (HierarchicalKademliaOverlayID) node.getOverlayID();
		
		statsContactedSuperPeers = new ArrayList<HierarchicalKademliaOverlayContact>();
		statsContactedClusterPeers = new ArrayList<HierarchicalKademliaOverlayContact>();
		this.maintenance = maintenance;
	}	
	
	/**
	 * NEW means found but not queried, CONTACTED means queried and waiting, FINISH means answered,
	 * and FAILED means timed out.
	 */
	protected enum State {
		NEW, CONTACTED, FINISH, FAILED;
	}
	
	/**
	 * SELF searches both levels and needs both halves to end, CLUSTER searches only the cluster
	 * table, and SUPER searches super peers until a contact in the key's cluster appears.
	 */
	protected enum LookupType {
		CLUSTER, SUPER, SELF;
	}	

	
	/**
	 * This method is called after the operation is added into the controller.
	 * it prepares the initial state and send the first messages.
	 */
	@Override
	protected void execute() {
		// Only the single-key constructor sets key. With a key list, execute returns before the
		// maps are built and before any timeout is scheduled.
		if (null == key) {
			return;
		}	
		
		prefixComparator = new HierarchicalKademliaComparators.PrefixComparator(key.getIDPrefix());
		suffixComparator = new HierarchicalKademliaComparators.SuffixComparator(key.getIDSuffix());
		
		// Both maps are TreeMaps ordered by distance to the key, so iteration goes from closest to
		// farthest. containsKey and put use the comparator, so contacts that compare equal count
		// as one entry.
		contactsSuper = new TreeMap<HierarchicalKademliaOverlayContact, State>(prefixComparator);
		contactsCluster = new TreeMap<HierarchicalKademliaOverlayContact, State>(suffixComparator);
		
		// A node that is not PRESENT fails immediately without sending anything. The maps are
		// created first so they are never null afterwards.
		if(node.getPeerStatus() != HierarchicalKademliaOverlayNode.PeerStatus.PRESENT) {
			operationFinished(false);
			return;
		}
		
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		
		// A key equal to the own ID in both prefix and suffix searches both levels.
		if(peerID.getIDPrefix().equals(key.getIDPrefix()) && peerID.getIDSuffix().equals(key.getIDSuffix())) {
			this.lookupType = LookupType.SELF;
			initClusterLookup();
			initSuperLookup();
		} else if (peerID.getIDPrefix().equals(key.getIDPrefix())) {
			this.lookupType = LookupType.CLUSTER;
			initClusterLookup();
		} else {
			// Maintenance lookups outside the own cluster are marked SELF. Super replies are then
			// not diverted into a cluster lookup, and the closest super contacts are collected on
			// success. Only the super half runs, so the cluster half counts as done.
			this.lookupType = maintenance ? LookupType.SELF : LookupType.SUPER;
			finishedSelf = maintenance;
			initSuperLookup();
		}
		
		/* Do iterations until the results all arrive or the timer fires */
		scheduleOperationTimeout(HierarchicalKademliaConfig.LOOKUP_OPERATION_TIMEOUT);
	}
	
	/**
	 * Generate an event in the node event handler to notify the success of the operation.
	 */	
	@Override
	protected void notifyEventHandler(boolean success) {		
		
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
		if(success) {
			// Results are only collected on success, so getResult returns null after a failure,
			// and closestSuperContacts is set only for SELF lookups.
			this.closestClusterContacts = getClosestClusterContacts();
			if(this.lookupType == LookupType.SELF)
				this.closestSuperContacts = getClosestSuperContacts();
		}
		if(isValueLookup)
			DataCollector.CollectData(node, success ? 
					DataCollector.DataType.OPERATION_VALUE_LOOKUP_SUCCESS : DataCollector.DataType.OPERATION_VALUE_LOOKUP_FAIL,
					"Operation", this);
		else
			DataCollector.CollectData(node, success ?
					DataCollector.DataType.OPERATION_NODE_LOOKUP_SUCCESS : DataCollector.DataType.OPERATION_NODE_LOOKUP_FAIL,
					"Operation", this);

		/*
		 * For each operation the overlay node must deliver an event via the
		 * notifyHandlers method. This is necessary for the application to get
		 * informed about the success of all operations it initiated
		 */
		stats(success);
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, this.getOperationID());
		node.notifyHandlers(event);
	}

	/**
	 * Return the description of the error if the operation failed.
	 */
	@Override
	protected String getErrorDescription() {
		return new String("");
	}

	/**
	 * Return some value representing the result of the operation.
	 */
	@Override
	protected Object getResult() {
		return closestClusterContacts;
	}

	/**
	 * This method is called when the timeout of the operation occurs.
	 */
	@Override
	protected void operationTimeoutOccured() {
		operationFinished(false);
	}

	/**
	 * This method is the result of the implementation of the MessageReceiver
	 * interface. It implements the message reception and the different
	 * sub-processes depending on the message type.
	 */
	@Override
	public void receive(Message msg, TransportAddress src, int commId) {
		// Stress is counted before the finished check, so replies to a finished operation still
		// count as load on the node.
		node.incStress();
		
		if (isFinished())
			return;
		
		try {			
			// Messages of other types fail the cast and are ignored.
			HierarchicalKademliaOverlayMsg kademliaMsg = (HierarchicalKademliaOverlayMsg) msg;

			switch (kademliaMsg.getType()) {	
			case NODE_LOOKUP_REPLY:
				processNodeLookupReply(msg, src, commId);
				return;
			default:
				// this should never happen!
				return;
			}
		} catch (ClassCastException e) {
			return;
		}
	}
	
	@Override
	public void messageTimeoutOccured(int commId) {

		// Timeouts for messages already answered or already timed out are ignored, because both
		// handlers remove the commId from its queue.
		if (!clusterLookupQueue.containsKey(commId) && !superLookupQueue.containsKey(commId) )
			// not an outstanding message
			return;
		
		if(clusterLookupQueue.containsKey(commId)) {
			HierarchicalKademliaOverlayContact contact = clusterLookupQueue.get(commId);
			// A contact that timed out is marked FAILED, so it is never selected again and never
			// counted among the closest contacts.
			contactsCluster.put(contact, State.FAILED);
			
			// Remove the failed contact.
			node.getRoutingTable0().removeContact(contact.getOverlayID());
			
			clusterLookupQueue.remove(commId);
			
			// The operation may already have finished, for example through the other half or the
			// operation timeout, so no further queries are sent then.
			if (!isFinished())
				executeClusterLookup();
		}
		
		if(superLookupQueue.containsKey(commId)) {
			HierarchicalKademliaOverlayContact contact = superLookupQueue.get(commId);
			contactsSuper.put(contact, State.FAILED);
			
			// Remove the failed contact.
			if(node.getSuperLevel())
				node.getRoutingTable1().removeContact(contact.getOverlayID());
			
			superLookupQueue.remove(commId);
			
			if (!isFinished())
				executeSuperLookup();
		}
	}
	
	/**
	 * This method presents a common way to add the contacts in the operation.
	 * The new discovered contacts, except the local one, are added in the
	 * 'contactsCluster' map ordered by distance. For these new contacts the
	 * state is identified as 'New'. Other possible states are: 'Contacted' for
	 * the queried peers, 'Finish' for the peers which answered and 'Failed'
	 * for the contacts which fail to answer the request.
	 */
	protected void addNewClusterContacts(List<OverlayContact> newContacts) {

		// The local node is filtered out so that it never queries itself.
		newContacts = removeCurrentContact(newContacts);
		
		for (OverlayContact newContact : newContacts) {
			if (!contactsCluster.containsKey(newContact)) {
				contactsCluster.put((HierarchicalKademliaOverlayContact) newContact, State.NEW);
			}
		}	
	}
	
	/**
	 * Works like addNewClusterContacts for the super map. Contacts already present keep their
	 * state, so answered or failed peers are not queried again.
	 */
	protected void addNewSuperContacts(List<OverlayContact> newContacts) {

		// Remove the local contact.	
		newContacts = removeCurrentContact(newContacts);
		
		for (OverlayContact newContact : newContacts) {
			if (!contactsSuper.containsKey(newContact)) {	
				contactsSuper.put((HierarchicalKademliaOverlayContact) newContact, State.NEW);
			}
		}	
	}
	
	/**
	 * This method returns the list of contacts to query. It selects the new
	 * contact closest to the key, if it is closer than the last queried one.
	 */
	protected List<HierarchicalKademliaOverlayContact> getClusterQueryContacts() {
		List<HierarchicalKademliaOverlayContact> queryList = new ArrayList<HierarchicalKademliaOverlayContact>(1); 
		
		// Selection returns at most one contact, so the loops that send messages assume one
		// outstanding cluster query at a time.
		assert HierarchicalKademliaConfig.CONCURRENCY == 1;
		
		HierarchicalKademliaOverlayContact contact = null;
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsCluster
				.entrySet()) {
			
			if (entry.getValue().equals(State.NEW)) {
				BigInteger dist = entry.getKey().getHierarchicalKademliaOverlayID().suffixDistance(key);
				// Only a contact strictly closer than every contact queried so far is chosen, and
				// the bound moves as soon as it is chosen. This makes each round get closer to the
				// key. When nothing closer is left, the returned list is empty and the lookup
				// moves to its last attempt or ends.
				if(lastClusterDistance.compareTo(dist) > 0) {
					contact = entry.getKey();
					lastClusterDistance = dist;
				}
			}
		}
		
		if (contact != null) queryList.add(contact);
		
		return queryList;
	}
	
	/**
	 * Remaining NEW contacts, closest first, for the last attempt.
	 */
	protected List<HierarchicalKademliaOverlayContact> getClusterQueryContactsLastAttempt() {
		
		List<HierarchicalKademliaOverlayContact> contacts = new ArrayList<HierarchicalKademliaOverlayContact>();
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsCluster.entrySet())
			if (entry.getValue().equals(State.NEW))contacts.add(entry.getKey());

		Collections.sort(contacts, suffixComparator);
		return contacts;
	}
	
	/**
	 * This method returns the list of contacts to query. It selects the new
	 * contact closest to the key, if it is closer than the last queried one.
	 */
	protected List<HierarchicalKademliaOverlayContact> getSuperQueryContacts() {
		List<HierarchicalKademliaOverlayContact> queryList = new ArrayList<HierarchicalKademliaOverlayContact>(1); 
		
		assert HierarchicalKademliaConfig.CONCURRENCY == 1;
		
		HierarchicalKademliaOverlayContact contact = null;
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsSuper
				.entrySet()) {
			
			if (entry.getValue().equals(State.NEW)) {
				BigInteger dist = entry.getKey().getHierarchicalKademliaOverlayID().prefixDistance(key);
				if(lastSuperDistance.compareTo(dist) > 0) {
					contact = entry.getKey();
					lastSuperDistance = dist;
				}
			}
		}
		
		if (contact != null) queryList.add(contact);
		
		return queryList;
	}
	
	/**
	 * Remaining NEW contacts, closest first, for the super-level last attempt.
	 */
	protected List<HierarchicalKademliaOverlayContact> getSuperQueryContactsLastAttempt() {
		List<HierarchicalKademliaOverlayContact> contacts = new ArrayList<HierarchicalKademliaOverlayContact>();
		
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsSuper.entrySet())
			if (entry.getValue().equals(State.NEW))contacts.add(entry.getKey());
		Collections.sort(contacts, prefixComparator);
		return contacts;
	}

	protected void initClusterLookup() {
		/*
		 * The initial step consist to initialize the candidate list with the
		 * local neighborhood set
		 */
		List<OverlayContact> nextContacts = node.getRoutingTable0().localLookup(key, HierarchicalKademliaConfig.BUCKET_SIZE);

		
		// The starting bound is 2^ID_LENGTH, one above the largest distance that fits in ID_LENGTH
		// bits. This guarantees the first NEW contact is always picked. For example, with
		// ID_LENGTH 8 the bound is 256, and the largest distance is 255.
		this.lastClusterDistance = BigInteger.ONE.shiftLeft(HierarchicalKademliaConfig.ID_LENGTH);

		// Add this new candidate in the candidate list.
		addNewClusterContacts(nextContacts);

		
		executeClusterLookup();
	}
	
	protected void initSuperLookup() {
		this.lastSuperDistance = BigInteger.ONE.shiftLeft(HierarchicalKademliaConfig.ID_LENGTH);
		// A super-level node seeds the super search from its own super table. Any other node seeds
		// it only with its super peer.
		if(node.getSuperLevel()) {
			/**
	    	 * If node is in super-level, we perform the query in that table to find the closest nodes
	    	 */
	    	List<OverlayContact> nextContacts = node.
	    			getRoutingTable1().localLookup(key, HierarchicalKademliaConfig.BUCKET_SIZE);
			    	
	    	// SELF lookups skip the redirect, so the super level keeps being searched alongside
	    	// the cluster level.
	    	if(lookupType != LookupType.SELF) {	
		    	for (OverlayContact contact : nextContacts) {
		    		
		    		HierarchicalKademliaOverlayContact overlayContact = (HierarchicalKademliaOverlayContact) contact;
					// Same redirect as for replies. A contact from the local super table that
					// shares the key's prefix starts a cluster lookup instead of a super lookup.
					if (overlayContact.getHierarchicalKademliaOverlayID().getIDPrefix().equals(key.getIDPrefix())) {
						
						contactsCluster.put(overlayContact, State.NEW);
						this.lastClusterDistance = BigInteger.ONE.shiftLeft(HierarchicalKademliaConfig.ID_LENGTH);

						if (!isFinished())
							executeClusterLookup();
						return;
					}
		    	}
	    	}
			
			// Add this new candidate in the candidate list.
			addNewSuperContacts(nextContacts);

			
			executeSuperLookup();
		} else {
			// A node with no super peer has no super candidate, so a SELF lookup counts its super
			// half as done, and any other lookup fails.
			if(node.getSuperPeer() == null) {
				if(lookupType == LookupType.SELF) {
					// SELF runs a cluster half and a super half. The first half to end only sets
					// finishedSelf, and the second one finishes the operation with success.
					if(finishedSelf)
						operationFinished(true);
					else
						finishedSelf = true;
				}
				else
					operationFinished(false);
				return;
			} else {
				List<OverlayContact> nextContacts = new ArrayList<OverlayContact>();
				nextContacts.add(node.getSuperPeer());
				
				// Add this new candidate in the candidate list.
				addNewSuperContacts(nextContacts);
	
					
				executeSuperLookup();
			}
		}
	}
	
	protected void executeClusterLookup() {
		
		if (clusterLookupQueue.size() < HierarchicalKademliaConfig.CONCURRENCY) {
			/*
			 * Issue concurrent number of messages, or until out ot contacts the
			 * query list
			 */
			List<HierarchicalKademliaOverlayContact> queryList = getClusterQueryContacts();
			
			if (queryList.size() == 0 && clusterLookupQueue.size() == 0) {
				// Before giving up, one last batch of remaining NEW contacts is queried even
				// though none is closer. The flag stops this from repeating until a normal round
				// finds a closer contact again.
				if(!clusterLastAttempt){
					if(executeClusterLookupLastAttempt())
						return;
				}
				// There are no closer candidates and no outstanding queries. SELF waits for its
				// other half, a value lookup counts this as failure, and a plain node lookup
				// counts it as success.
				if(lookupType == LookupType.SELF) {
					if(finishedSelf)
						operationFinished(true);
					else
						finishedSelf = true;
				}else if(isValueLookup)
					operationFinished(false);
				else
					operationFinished(true);
				return;
			}
			
			// A closer contact was found, so a later dead end may try a last attempt again.
			clusterLastAttempt = false;
			Collections.sort(queryList, suffixComparator);
			
			
			for (int index = 0; clusterLookupQueue.size() < HierarchicalKademliaConfig.CONCURRENCY && index < queryList.size();index++) {

				HierarchicalKademliaOverlayContact contact = queryList
						.get(index);
				HierarchicalKademliaNodeLookupMsg lookupMsg = new HierarchicalKademliaNodeLookupMsg(
						node.getOverlayID(), contact.getOverlayID(),
						node.getSuperLevel(), category, key, localPort, isValueLookup);

				ServiceCategory udp = new ServiceCategoryImpl(false, false);

				/* Sending the messages */
				int commId = node.getMessageManager().sendMessage(lookupMsg,
						contact.getTransportAddress(), udp, 
						this, HierarchicalKademliaConfig.LOOKUP_MESSAGE_TIMEOUT);

				statsContactedClusterPeers.add(contact);
				// Set the state of the peer
				contactsCluster.put(contact, State.CONTACTED);


				// Update in queue
				clusterLookupQueue.put(commId, contact);
			}
		}
	}
	
	protected boolean executeClusterLookupLastAttempt() {
		List<HierarchicalKademliaOverlayContact> queryList = getClusterQueryContactsLastAttempt();

		if (queryList.size() == 0) return false;
		
		// Only the first contact of the batch is added to the stats list.
		statsContactedClusterPeers.add(queryList.get(0));
		
		clusterLastAttempt = true;
		
		// The last attempt may leave up to BUCKET_SIZE queries outstanding. Until replies bring
		// the queue below CONCURRENCY, executeClusterLookup sends nothing new.
		for (int index = 0; clusterLookupQueue.size() < HierarchicalKademliaConfig.BUCKET_SIZE && index < queryList.size();index++) {

			HierarchicalKademliaOverlayContact contact = queryList.get(index);
			HierarchicalKademliaNodeLookupMsg lookupMsg = new HierarchicalKademliaNodeLookupMsg(
					node.getOverlayID(), contact.getOverlayID(),
					node.getSuperLevel(), category, key, localPort, isValueLookup);

			ServiceCategory udp = new ServiceCategoryImpl(false, false);

			/* Sending the messages */
			int commId = node.getMessageManager().sendMessage(lookupMsg,
					contact.getTransportAddress(), udp, 
					this, HierarchicalKademliaConfig.LOOKUP_MESSAGE_TIMEOUT);

			contactsCluster.put(contact, State.CONTACTED);


			// Update in queue
			clusterLookupQueue.put(commId, contact);
		}
		return true;
	}

	protected void executeSuperLookup() {
		
		if (superLookupQueue.size() < HierarchicalKademliaConfig.CONCURRENCY) {
			/*
			 * Issue concurrent number of messages, or until out ot contacts the
			 * query list
			 */
			List<HierarchicalKademliaOverlayContact> queryList = getSuperQueryContacts();
			
			if (queryList.size() == 0 && superLookupQueue.size() == 0) {
				if(!superLastAttempt){
					if(executeSuperLookupLastAttempt())
						return;
				}
				// Running out of super candidates is a failure unless this is a SELF lookup, which
				// only marks its super half as done.
				if(lookupType == LookupType.SELF) {
					if(finishedSelf)
						operationFinished(true);
					else
						finishedSelf = true;
				} else
					operationFinished(false);
				return;
			}
			
			superLastAttempt = false;
			Collections.sort(queryList, prefixComparator);
			
			for (int index = 0; superLookupQueue.size() < HierarchicalKademliaConfig.CONCURRENCY
					&& index < queryList.size(); index++) {

				HierarchicalKademliaOverlayContact contact = queryList
						.get(index);
				HierarchicalKademliaNodeLookupMsg lookupMsg = new HierarchicalKademliaNodeLookupMsg(
						node.getOverlayID(), contact.getOverlayID(),
						node.getSuperLevel(), category, key, localPort, isValueLookup);

				ServiceCategory udp = new ServiceCategoryImpl(false, false);

				/* Sending the messages */
				int commId = node.getMessageManager().sendMessage(lookupMsg,
						contact.getTransportAddress(), udp, 
						this, HierarchicalKademliaConfig.LOOKUP_MESSAGE_TIMEOUT);

				statsContactedSuperPeers.add(contact);
				// Set the state of the peer
				contactsSuper.put(contact, State.CONTACTED);


				// Update in queue
				superLookupQueue.put(commId, contact);
			}
		}
	}
	
	protected boolean executeSuperLookupLastAttempt() {
		List<HierarchicalKademliaOverlayContact> queryList = getSuperQueryContactsLastAttempt();
		
		if (queryList.size() == 0) return false;
		
		statsContactedSuperPeers.add(queryList.get(0));
		
		superLastAttempt = true;
		
		// Unlike the cluster last attempt, this one is limited by CONCURRENCY, so it queries only
		// the closest remaining NEW contact.
		for (int index = 0; superLookupQueue.size() < HierarchicalKademliaConfig.CONCURRENCY
				&& index < queryList.size(); index++) {

			HierarchicalKademliaOverlayContact contact = queryList
					.get(index);
			HierarchicalKademliaNodeLookupMsg lookupMsg = new HierarchicalKademliaNodeLookupMsg(
					node.getOverlayID(), contact.getOverlayID(),
					node.getSuperLevel(), category, key, localPort, isValueLookup);

			ServiceCategory udp = new ServiceCategoryImpl(false, false);

			/* Sending the messages */
			int commId = node.getMessageManager().sendMessage(lookupMsg,
					contact.getTransportAddress(), udp, 
					this, HierarchicalKademliaConfig.LOOKUP_MESSAGE_TIMEOUT);

			contactsSuper.put(contact, State.CONTACTED);


			// Update in queue
			superLookupQueue.put(commId, contact);
		}
		return true;
	}
	
	protected void processNodeLookupReply(Message msg, TransportAddress src, int commId) {

		// Only replies to outstanding queries are processed. A reply that arrives after its
		// message timed out is dropped.
		if (!clusterLookupQueue.containsKey(commId) && !superLookupQueue.containsKey(commId))
			// not an outstanding message
			return;
		

		List<OverlayContact> contacts = ((HierarchicalKademliaNodeLookupReplyMsg) msg).getContacts();
		
		if(clusterLookupQueue.containsKey(commId)) {
			/* Get the contact, mark as finished, add contacts */
			HierarchicalKademliaOverlayContact contact = clusterLookupQueue.remove(commId);
			contactsCluster.put(contact, State.FINISH);
			
	
			addNewClusterContacts(contacts);	

			
			
			if (!isFinished())
				executeClusterLookup();
		}
		
		if(superLookupQueue.containsKey(commId)) {
			/* Get the contact, mark as finished, add contacts */
			HierarchicalKademliaOverlayContact contact = superLookupQueue.remove(commId);
			contactsSuper.put(contact, State.FINISH);
			
			// In a SUPER lookup, the first returned contact that shares the key's prefix switches
			// the search to the cluster level. The method returns before the remaining contacts
			// are added, so the super search stops.
			if(lookupType == LookupType.SUPER) {
				for (OverlayContact newContact : contacts) {
					HierarchicalKademliaOverlayID overlayID = (HierarchicalKademliaOverlayID) newContact.getOverlayID();
					if (overlayID.getIDPrefix().equals(key.getIDPrefix())) {
						contactsCluster.put((HierarchicalKademliaOverlayContact) newContact, State.NEW);
						// The cluster bound is reset so the redirected contact is accepted
						// whatever earlier cluster rounds reached.
						this.lastClusterDistance = BigInteger.ONE.shiftLeft(HierarchicalKademliaConfig.ID_LENGTH);

						if (!isFinished())
							executeClusterLookup();
						return;
					}
				}
			}
			
			addNewSuperContacts(((HierarchicalKademliaNodeLookupReplyMsg) msg).getContacts());
	
			if (!isFinished())
				executeSuperLookup();
		}
	}
	
	/**
	 * Returns up to BUCKET_SIZE contacts that answered, in map order, which means closest first.
	 * Contacts that are NEW, CONTACTED or FAILED are left out.
	 */
	protected List<HierarchicalKademliaOverlayContact> getClosestClusterContacts() {
		List<HierarchicalKademliaOverlayContact> contacts = new ArrayList<HierarchicalKademliaOverlayContact>(
				HierarchicalKademliaConfig.BUCKET_SIZE);
		
		int count = 0;
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsCluster
				.entrySet()) {
			if(count == HierarchicalKademliaConfig.BUCKET_SIZE) break;
			if (entry.getValue().equals(State.FINISH)) {
				contacts.add(entry.getKey());
				count++;
			}
		}
		
		return contacts;
	}
	
	protected List<HierarchicalKademliaOverlayContact> getClosestSuperContacts() {
		List<HierarchicalKademliaOverlayContact> contacts = new ArrayList<HierarchicalKademliaOverlayContact>(
				HierarchicalKademliaConfig.BUCKET_SIZE);
		int count = 0;
		
		for (Map.Entry<HierarchicalKademliaOverlayContact, State> entry : contactsSuper.entrySet()) {
			
			if(count == HierarchicalKademliaConfig.BUCKET_SIZE) break;
			
			if (entry.getValue().equals(State.FINISH)) {
				contacts.add(entry.getKey());
				count++;
			}
		}
		
		return contacts;
	}
	
	/**
	 * Returns a new list, so the caller's list is left unchanged. The comparison uses equals
	 * against the node's local contact.
	 */
	protected List<OverlayContact> removeCurrentContact(List<OverlayContact> contacts) {
		List<OverlayContact> newContacts = new ArrayList<OverlayContact>(contacts.size());
		
		for(OverlayContact contact: contacts) {
			HierarchicalKademliaOverlayContact overlayContact = (HierarchicalKademliaOverlayContact) contact;
			if (!overlayContact.equals(node.getLocalContact())) {
				newContacts.add(contact);
			}
		}
		
		return newContacts;
	}
	
	@Override
	public String toString() {
		return String.valueOf(getOperationID());
	}
	
	/**
	 * Duration is the simulated time from execute to notification.
	 */
	protected void stats(boolean success) {
		DataCollector.CollectData(node, 
				DataCollector.DataType.OPERATION_NODE_LOOKUP_STATS, 
				"Operation", 
				this, 
				"Key", key,
				"Success",success,
				"Duration", statsEndTime - statsStartTime,
				"ContactedSuperPeers", statsContactedSuperPeers,
				"ContactedClusterPeers", statsContactedClusterPeers
				);
	}
}
