/*
 * Tests the Kademlia routing table of a node with ID 8. It covers bucketing by XOR distance, what
 * a full bucket does, the order of closest-contact lookups, and the choice of buckets for
 * refreshing. Each contact comes from a full node built on the same simple network. Where a test
 * changes the static KademliaConfig.K, it restores the value in a finally block so other tests see
 * the default.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;
import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KademliaContactSpaceTest {

	private final SimpleNetworkFactory network = new SimpleNetworkFactory();
	// local id 8 = 0b1000
	private final KademliaOverlayNode local = new KademliaOverlayNode(new KademliaOverlayID(8), (short) 1, network.newMessageManager());
	/**
	 * The bucket of a contact is bitLength(id XOR 8) − 1, as the refresh test computes it. For
	 * example, 9 gives 1 and bucket 0, 12 gives 4 and bucket 2, and 0 gives 8 and bucket 3.
	 */
	private final KademliaRoutingTable table = local.getRoutingTable();

	/**
	 * Builds a whole node so that each contact has its own message manager and address.
	 */
	private KademliaOverlayContact contact(int id) {
		return new KademliaOverlayNode(new KademliaOverlayID(id), (short) 1, network.newMessageManager()).getLocalContact();
	}

	/**
	 * Keeps the order of the given list, so the assertions check order as well as membership.
	 */
	private static List<String> ids(List<? extends OverlayContact> contacts) {
		List<String> ids = new ArrayList<String>();
		for (OverlayContact c : contacts) {
			ids.add(c.getOverlayID().toString());
		}
		return ids;
	}

	@Test
	public void contactsAreBucketedByXorDistanceAndAFullBucketKeepsItsOldContacts() {
		int k = KademliaConfig.K;
		// With K = 2, the three contacts 12, 13 and 14 compete for the two places in bucket 2.
		KademliaConfig.K = 2;
		try {
			table.addContact(local.getLocalContact()); // distance 0: never a contact
			table.addContact(contact(9));  // distance 1, bucket 0
			table.addContact(contact(12)); // distance 4, bucket 2
			table.addContact(contact(13)); // distance 5, bucket 2
			table.addContact(contact(14)); // distance 6, bucket 2 is full
			table.addContact(contact(0));  // distance 8, bucket 3
			// 14 is left out because bucket 2 already held 12 and 13. The expected order runs by
			// bucket and, within a bucket, by the order in which contacts were added.
			assertEquals(List.of("9", "12", "13", "0"), ids(table.getAllContacts()));
			// Removing 12 frees a place in bucket 2, so the second attempt to add 14 succeeds.
			table.removeContact(new KademliaOverlayID(12));
			table.addContact(contact(14));
			assertEquals(List.of("9", "13", "14", "0"), ids(table.getAllContacts()));
		} finally {
			KademliaConfig.K = k;
		}
	}

	@Test
	public void lookupsReturnTheContactsClosestToTheKey() {
		for (int id : new int[] {1, 2, 3, 9, 12, 30}) {
			table.addContact(contact(id));
		}
		// 28 ^ 30 = 2, 28 ^ 12 = 16, 28 ^ 9 = 21, 28 ^ 1 = 29
		assertEquals(List.of("30", "12", "9"), ids(table.localLookup(new KademliaOverlayKey("28"), 3)));
		// Distances from the local ID 8 are 9 → 1, 12 → 4, 1 → 9, 2 → 10, so the two nearest are 9
		// and 12.
		assertEquals(List.of("9", "12"), ids(table.getNeighborSet(2)));
	}

	@Test
	public void refreshKeysLieInTheBucketsNotLookedUpSinceTheTime() {
		// Looking up key 11 (distance 3) refreshes bucket 1 at time t + 100; the others never were.
		CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
		long t = scheduler.getCurrentTime();
		// The update runs inside an event so that it is stamped with the simulated time, not the
		// time before the run.
		scheduler.scheduleEvent(null, t + 100, new SimulationEventHandler() {
			public void eventOccurred(SimulationEvent se) {
				table.updateRefreshTime(new KademliaOverlayKey("11"));
			}
		}, SimulationEvent.Type.TIMEOUT_EXPIRED);
		scheduler.start();
		// Only bucket 1 was refreshed after t + 50, so every other bucket supplies one key, which
		// gives ID_LENGTH − 1 keys.
		List<KademliaOverlayKey> keys = table.getRefreshList(t + 50);
		assertEquals(KademliaConfig.ID_LENGTH - 1, keys.size());
		// The complete list has one key per bucket whatever the refresh times are.
		assertEquals(KademliaConfig.ID_LENGTH, table.getCompleteRefreshList().size());
		for (KademliaOverlayKey key : keys) {
			// Key 11 gives 11 XOR 8 = 3, bitLength 2, bucket 1, so no returned key may fall into
			// that bucket.
			int bucket = ((BigInteger) key.getUniqueValue()).xor(BigInteger.valueOf(8)).bitLength() - 1;
			assertTrue(bucket != 1);
		}
	}
}
