package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayKey;
import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The buckets of a routing table. A contact at XOR distance d from the local id lies in bucket
 * bitLength(d) - 1, so bucket i holds the distances from 2^i to 2^(i+1) - 1. A bucket keeps at
 * most K contacts, least recently seen first; a full bucket keeps its old contacts. Each bucket
 * remembers when it was last looked up, for refreshing.
 */
public class KademliaContactSpace {

	private final BigInteger localId;
	private final KademliaNeighborListener neighborListener;
	private final List<LinkedList<KademliaOverlayContact>> buckets = new ArrayList<LinkedList<KademliaOverlayContact>>();
	private final long[] refreshTimes = new long[KademliaConfig.ID_LENGTH];
	private final Random random = new Random();

	public KademliaContactSpace(KademliaOverlayContact local, KademliaNeighborListener neighborListener) {
		this.localId = ((KademliaOverlayID) local.getOverlayID()).getBigInt();
		this.neighborListener = neighborListener;
		for (int i = 0; i < KademliaConfig.ID_LENGTH; i++) {
			buckets.add(new LinkedList<KademliaOverlayContact>());
		}
	}

	private static int bucketIndex(BigInteger xorDist) {
		return Math.min(xorDist.bitLength(), KademliaConfig.ID_LENGTH) - 1;
	}

	public int getNumberOfContacts() {
		int num = 0;
		for (List<KademliaOverlayContact> bucket : buckets) {
			num += bucket.size();
		}
		return num;
	}

	/** @return the time the least recently refreshed bucket was last looked up */
	public long getMinimumRefreshTime() {
		long min = Long.MAX_VALUE;
		for (long time : refreshTimes) {
			min = Math.min(min, time);
		}
		return min;
	}

	public void updateRefreshTime(BigInteger xorDistance) {
		if (xorDistance.signum() > 0) {
			refreshTimes[bucketIndex(xorDistance)] = Scheduler.getScheduler().getCurrentTime();
		}
	}

	/**
	 * Adds to results one key for each bucket last looked up before timeStamp: a random key at that
	 * bucket's distance from the local id, whose lookup refreshes the bucket.
	 */
	public List<KademliaOverlayKey> getRefreshList(long timeStamp, List<KademliaOverlayKey> results) {
		for (int i = 0; i < KademliaConfig.ID_LENGTH; i++) {
			if (refreshTimes[i] < timeStamp) {
				BigInteger dist = new BigInteger(i, random).setBit(i);
				results.add(new KademliaOverlayKey(localId.xor(dist)));
			}
		}
		return results;
	}

	/** Adds a refresh key for every bucket. */
	public List<KademliaOverlayKey> getRefreshList(List<KademliaOverlayKey> results) {
		return getRefreshList(Long.MAX_VALUE, results);
	}

	public void getAllContacts(List<KademliaOverlayContact> results) {
		for (List<KademliaOverlayContact> bucket : buckets) {
			results.addAll(bucket);
		}
	}

	/**
	 * A known contact becomes the most recently seen of its bucket. A new one is added if its
	 * bucket has room, and the neighbor listener is told. The local id itself is never added.
	 */
	public void addContact(BigInteger xorDistance, KademliaOverlayContact contact) {
		if (xorDistance.signum() == 0) {
			return;
		}
		LinkedList<KademliaOverlayContact> bucket = buckets.get(bucketIndex(xorDistance));
		if (bucket.remove(contact)) {
			bucket.addLast(contact);
		} else if (bucket.size() < KademliaConfig.K) {
			bucket.addLast(contact);
			neighborListener.contactArrived(contact);
		}
	}

	public void removeContact(OverlayID oid, BigInteger xorDistance) {
		if (xorDistance.signum() == 0) {
			return;
		}
		Iterator<KademliaOverlayContact> it = buckets.get(bucketIndex(xorDistance)).iterator();
		while (it.hasNext()) {
			if (it.next().getOverlayID().equals(oid)) {
				it.remove();
			}
		}
	}

	/** @return the num contacts closest to the local id */
	public List<OverlayContact> getNeighborSet(int num) {
		return closest(localId, num);
	}

	/** @return the num contacts closest to the key */
	public List<OverlayContact> localLookup(OverlayKey key, int num) {
		return closest((BigInteger) ((KademliaOverlayKey) key).getUniqueValue(), num);
	}

	private List<OverlayContact> closest(BigInteger target, int num) {
		List<KademliaOverlayContact> all = new ArrayList<KademliaOverlayContact>();
		getAllContacts(all);
		Collections.sort(all, new KademliaXorComparator(target));
		return new ArrayList<OverlayContact>(all.subList(0, Math.min(num, all.size())));
	}
}
