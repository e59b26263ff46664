package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.impl.util.Helper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.random.RandomAdaptor;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;

/**
 * This class represent the different buckets of an hierarchical-kademlia-node
 * routing table.
 * 
 */
public class HierarchicalKademliaRoutingTree {

	// class wide variables
	private HierarchicalKademliaOverlayNode node;
	private BigInteger currentID;
	private int bucketNum;
	private int bucketSize;
	private int cacheSize;
	private boolean superLevel;
	private HierarchicalKademliaRoutingTreeBucket[] routingTree;
	private HierarchicalKademliaRoutingTreeBucket[] cachingTree;

	// statistics info
	private long statsStartTime = 0, statsEndTime = 0;
	private long sumEntries;
	/**
	 * The extreme sentinels let the first sample set both the maximum and the minimum.
	 */
	private int maxContacts = java.lang.Integer.MIN_VALUE;
	private int minContacts = java.lang.Integer.MAX_VALUE;

	/**
	 * Creates a new instance of HierarchicalKademliaRoutingTree
	 * 
	 * @param udpNode
	 *            Node owning this routing table
	 * @param newBucketNum
	 *            Number of buckets in the routing table
	 * @param newBucketSize
	 *            Number of nodes in each bucket
	 * @param newCacheSize
	 *            Number of nodes on each of the backup buckets
	 * @param newSuperLevel
	 *            If it belongs or not to the superlevel
	 */
	public HierarchicalKademliaRoutingTree(HierarchicalKademliaOverlayNode udpNode, int newBucketNum, int newBucketSize, int newCacheSize, boolean newSuperLevel) {
		// set class-wide variables
		node = udpNode;
		// The super level keys its buckets by the ID prefix and the lower level by the suffix;
		// every XOR distance in this tree uses this choice.
		currentID = newSuperLevel ? node.getHierarchicalKademliaOverlayID().getIDPrefix() : node.getHierarchicalKademliaOverlayID().getIDSuffix();
		bucketSize = newBucketSize;
		cacheSize = newCacheSize;
		bucketNum = newBucketNum;
		// A missing ID part falls back to zero so that the XOR and shift operations below always
		// have an operand.
		currentID = null != currentID ? currentID : BigInteger.ZERO;
		
		//SuperLevel 
		superLevel = newSuperLevel;

		// create routing tree
		routingTree = new HierarchicalKademliaRoutingTreeBucket[bucketNum];
		// Each cache bucket shares its index with a routing bucket and is only drawn on when that
		// bucket loses a contact.
		cachingTree = new HierarchicalKademliaRoutingTreeBucket[bucketNum];
		for (int index = 0; index < bucketNum; index++) {
			routingTree[index] = new HierarchicalKademliaRoutingTreeBucket(bucketSize, superLevel);
			cachingTree[index] = new HierarchicalKademliaRoutingTreeBucket(cacheSize, superLevel);
		}
	}

	/**
	 * Method to get the number of stored contacts
	 * 
	 * @return Number of stored contacts.
	 */
	public int getNumberOfContacts() {
		int contactsNum = 0;
		for (int index = 0; index < bucketNum; index++) {
			contactsNum += routingTree[index].getNumberOfContacts();
		}
		return contactsNum;
	}

	/**
	 * Method to get a specific contact, only the bucket matching the id part
	 * is searched.
	 * 
	 * @param overlayID
	 *            Contact overlay ID
	 * @param idPart
	 *            Part of the ID used to select the bucket
	 * @return Returns the specified contact if exists, 'null' otherwise
	 */
	public HierarchicalKademliaOverlayContact getContact(HierarchicalKademliaOverlayID overlayID, BigInteger idPart) {
		// check parameters
		if (null == overlayID) {
			return null;
		}
		
		if (null == idPart) {
			return null;
		}

		// get bucket index and return contact
		int index = getBucketIndex(idPart);
		if (- 1 == index) {
			return null;
		}
		return routingTree[index].getContact(overlayID);
	}

	/**
	 * Method to retrieve a list of the num-closed nodes.
	 * 
	 * @param num Number of nodes to return
	 * @return a list of num-closed nodes.
	 */
	public List<HierarchicalKademliaOverlayContact> getContacts(int num) {

		// empty request (return nothing)
		if (num == 0) {
			return new ArrayList<HierarchicalKademliaOverlayContact>(0);
		}

		// negative request means as many as the buckets can hold
		if (num < 0) {
			// This capacity comes from the config constant, not from the bucket size given to the
			// constructor.
			num = bucketNum * HierarchicalKademliaConfig.BUCKET_SIZE;
		}

		// create empty list and save current count
		List<HierarchicalKademliaOverlayContact> list = new ArrayList<HierarchicalKademliaOverlayContact>(num);
		int gindex = 0;

		// run through all buckets and get nodes
		for (int index = 0; index < bucketNum && gindex < num; ++index) {
			// Buckets are taken from index 0 upward, which is increasing XOR distance from this
			// node's own ID part.
			List<HierarchicalKademliaOverlayContact> bucketList = routingTree[index].getSortedContactList(currentID);

			// run through current list and include all contacts to list
			for (int idx = 0; idx < bucketList.size() && gindex < num; ++idx, ++gindex) {
				list.add(bucketList.get(idx));
			}
		}
		return list;
	}

	/**
	 * Method to retrieve a sorted list of the num-closed nodes.
	 * 
	 * @param keyID Contact which is near the nodes to return
	 * @param num Number of nodes to return
	 * @return a sorted list of num-closed nodes to overlay contact.
	 */
	public List<HierarchicalKademliaOverlayContact> getContacts(BigInteger keyID, int num) {

		// check parameters
		if (null == keyID || num == 0) {
			return new ArrayList<HierarchicalKademliaOverlayContact>(0);
		}

		// negative request means as many as the buckets can hold
		if (num < 0) {
			num = bucketNum * HierarchicalKademliaConfig.BUCKET_SIZE;
		}

		// create empty list and save current count
		List<HierarchicalKademliaOverlayContact> list = new ArrayList<HierarchicalKademliaOverlayContact>(num);

		// calculate min/max distance for buckets and sort these for best
		// iteration order
		BigInteger distMin[] = new BigInteger[bucketNum];
		BigInteger distMax[] = new BigInteger[bucketNum];
		List<Integer> listSort = new ArrayList<Integer>(bucketNum);
		int index, idx;
		for (index = 0; index < bucketNum; ++index) {
			// Bucket i holds IDs that share every bit of currentID above bit i and differ at bit
			// i. This gives the high bits of their distance to keyID, and the low i bits can take
			// any value. Example: currentID=1010, keyID=0011, i=1 gives result 101, distMin 10,
			// distMax 11.
			BigInteger result = currentID.shiftRight(index).flipBit(0)
					.xor(keyID.shiftRight(index));
			distMin[index] = result.shiftLeft(index);
			distMax[index] = result.add(BigInteger.ONE).shiftLeft(index)
					.subtract(BigInteger.ONE);

			// add current index to sorted list
			if (0 == index) {
				listSort.add(Integer.valueOf(index));
				continue;
			} 
				// Ranges of different buckets never overlap, so listSort stays ordered by range. A
				// new range goes in front, into the gap between two neighbours, or at the back.
				if (distMax[index]
						.compareTo(distMin[listSort.get(0).intValue()]) < 0) {
					listSort.add(0, Integer.valueOf(index));
					continue;
				} 
					if (distMin[index]
							.compareTo(distMax[listSort.get(listSort.size() - 1)
									.intValue()]) <= 0) {
						for (idx = 1; idx < listSort.size(); ++idx) {
							if (distMin[index].compareTo(distMax[listSort.get(
									idx - 1).intValue()]) > 0
									&& distMax[index].compareTo(distMin[listSort
											.get(idx).intValue()]) < 0) {
								listSort.add(idx, Integer.valueOf(index));
								break;
							}
						}
					} else {
						listSort.add(Integer.valueOf(index));
					}
				
			
		}

		// run through all buckets in defined order and get nodes
		int gindex = 0;
		// Buckets are visited from the nearest distance range to the farthest, so contacts come
		// out roughly in order of closeness to keyID.
		for (index = 0; index < listSort.size() && gindex < num; ++index) {
			List<HierarchicalKademliaOverlayContact> bucketList = routingTree[listSort
					.get(index).intValue()].getSortedContactList(keyID);

			// run through current list and include all contacts to list
			for (idx = 0; idx < bucketList.size() && gindex < num; ++idx, ++gindex) {
				list.add(bucketList.get(idx));
			}
		}
		return list;
	}

	/**
	 * Method that gives back the bucket index according to the kademlia
	 * distance.
	 * 
	 * @param id
	 *            Contact overlay ID
	 * @return Bucket index
	 */
	protected int getBucketIndex(BigInteger id) {

		// check parameters, return invalid index
		if (null == id) {
			return - 1;
		}

		// bucket index is the highest bit set in xor distance
		BigInteger distanceID = currentID.xor(id);
		int bucketIndex = - 1;
		// This counts the bit length of the distance, giving the index of its highest set bit.
		// Example: distance 0110 gives 2. An ID equal to currentID gives -1.
		while (!distanceID.equals(BigInteger.ZERO)) {
			distanceID = distanceID.shiftRight(1);
			++bucketIndex;
		}
		// Distances with bits beyond the table all land in the last bucket.
		if (bucketIndex >= bucketNum) {
			return bucketNum - 1;
		}
		return bucketIndex;
	}

	/**
	 * Method to retrieve the number of buckets
	 * 
	 * @return number of buckets
	 */
	public int getBucketNum() {
		return bucketNum;
	}

	/**
	 * Method to add a contact to this kademlia tree
	 * 
	 * @param id
	 *            Contact overlay identifier
	 * @param contact
	 *            Contact to add
	 */
	public void addContact(BigInteger id, HierarchicalKademliaOverlayContact contact) {
		// check parameters
		
		if (null == id) {
			return;
		}
		if (null == contact) {
			return;
		}

		// get correct bucket index and add to bucket
		int index = getBucketIndex(id);
		// An ID part equal to the own one has no bucket.
		if (-1 == index) {
			return;
		}
		// A known contact becomes the most recently seen. In a full bucket the least recently seen
		// (first) contact must be removed before append, since append ignores a full bucket.
		if (routingTree[index].exists(contact)) {
			routingTree[index].moveToEnd(contact);
		} else if (routingTree[index].isFull()) {
			
			// bucket is full: move the least recently seen contact to the cache, which refills
			// the bucket when it loses a contact
			HierarchicalKademliaOverlayContact firstContact = routingTree[index].getFirstContact();
			
			routingTree[index].remove(firstContact);
			cachingTree[index].append(firstContact);
			
			routingTree[index].append(contact);
		} else {
			routingTree[index].append(contact);
		}
		stats();
	}

	/**
	 * Method to remove a contact from this kademlia tree.
	 * 
	 * @param id
	 *            Contact overlay identifier
	 * @param contact
	 *            Contact to be removed
	 */
	public void removeContact(BigInteger id, HierarchicalKademliaOverlayContact contact) {
		// check parameters
		if (null == id) {
			return;
		}
		if (null == contact) {
			return;
		}

		// get correct bucket index and remove from bucket
		int index = getBucketIndex(id);
		if (-1 == index) {
			return;
		}
		routingTree[index].remove(contact);

		// refill the bucket from the cache, if possible
		HierarchicalKademliaOverlayContact cachedContact = cachingTree[index].getFirstContact();
		if(null != cachedContact) {
			routingTree[index].append(cachedContact);
			cachingTree[index].remove(cachedContact);
		}
	}

	/**
	 * Method to clear all kademlia trees
	 */
	public void clear() {
		for (int index = 0; index < bucketNum; ++index) {
			routingTree[index].clear();
			cachingTree[index].clear();
		}
	}

	/**
	 * Method to get the list of key-parts which has to be refreshed
	 * 
	 * @return List of key-part
	 */
	public List<BigInteger> getRefreshKeyPartList() {
		List<BigInteger> keys = new ArrayList<BigInteger>();
		BigInteger id = currentID;
		for (int index = 0; index < bucketNum; ++index) {
			// Flipping bit index puts the key into bucket index. The random value has index-1
			// bits, so only bits below index-1 vary. Example: index 3 flips bit 3 and randomizes
			// bits 0 and 1. Bucket 0 gets no key.
			BigInteger prefix = id.flipBit(index);
			if (index > 0) {
				BigInteger rand = new BigInteger(index - 1, RandomAdaptor.createAdaptor(Helper.getRandom()));
				keys.add(prefix.xor(rand));
			}
		}
		return keys;
	}

	/**
	 * Method for collecting statistical data about the number of contacts in
	 * the routing tree.
	 */
	private void stats() {
		// time-weighted average, maximum and minimum of the contacts count
		int numContacts = getNumberOfContacts();
		// This is a time-weighted average: the current count is weighted by the time since the
		// previous call and divided by the total elapsed time. At time 0 both terms are zero and
		// the quotient is NaN.
		statsStartTime = statsEndTime;
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
		sumEntries += (statsEndTime - statsStartTime) * numContacts;
		double averageContacts = (double) sumEntries / (double) statsEndTime;
		if (this.maxContacts < numContacts) {
			this.maxContacts = numContacts;
		}
		if (this.minContacts > numContacts) {
			this.minContacts = numContacts;
		}
		DataCollector.CollectData(node, DataCollector.DataType.ROUTING_TREE_STATS, "Type", superLevel ? 1 : 0, "AverageContacts", averageContacts, "MaxContacts", maxContacts,
				"MinContacts", minContacts);
	}

	/**
	 * Returns a string represention of this object.
	 * 
	 * @return The string represention.
	 */
	public String toString() {
		String str = "";
		for (int index = 0; index < bucketNum; ++index) {
			str += "B" + index + ":  " + routingTree[index].toString() + "\n";
		}
		return str;
	}
}
