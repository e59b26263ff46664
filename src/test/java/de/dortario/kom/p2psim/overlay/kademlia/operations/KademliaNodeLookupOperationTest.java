/*
 * Tests a store, and the node lookup inside it, when one known contact never answers.
 * storeWithASilentContact builds A (1) and B (2) as present and C (4) as not present. A knows B
 * and C, stores key 5 through a store operation and runs the scheduler. One test expects C to be
 * dropped while the value still lands. The other shortens the static lookup timeout, expects
 * nothing to be stored, and restores the timeout afterwards.
 */
package de.dortario.kom.p2psim.overlay.kademlia.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaConfig;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayID;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaTimestampedValue;

import org.junit.Test;

public class KademliaNodeLookupOperationTest {

	private final SimpleNetworkFactory network = new SimpleNetworkFactory();
	private final CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();

	/**
	 * The present flag is set before any operation runs; C is the only node built with it false.
	 */
	private KademliaOverlayNode node(int id, boolean present) {
		KademliaOverlayNode node = new KademliaOverlayNode(new KademliaOverlayID(id), (short) 1, network.newMessageManager());
		node.setPresent(present);
		return node;
	}

	/** A stores key 5 through B, which answers, and C, which does not. */
	private KademliaOverlayNode[] storeWithASilentContact() {
		// Key 5 lies at XOR distance 4 from A, 7 from B and 1 from C, so the silent C is the
		// closest contact A knows.
		KademliaOverlayNode a = node(1, true);
		KademliaOverlayNode b = node(2, true);
		KademliaOverlayNode c = node(4, false);
		a.getRoutingTable().addContact(b.getLocalContact());
		a.getRoutingTable().addContact(c.getLocalContact());
		// The store runs on A and sends through A's own message manager.
		new KademliaStoreOperation(1, new KademliaOverlayKey("5"), new KademliaTimestampedValue("v", 0), a,
				OverlayMessageCategory.USER, a.getMessageManager()).scheduleImmediately();
		scheduler.start();
		return new KademliaOverlayNode[] {a, b, c};
	}

	@Test
	public void aLookupDropsAContactThatDoesNotAnswerAndStillConverges() {
		KademliaOverlayNode[] nodes = storeWithASilentContact();
		// C never answered and was removed, leaving only B in A's table.
		assertEquals(1, nodes[0].getRoutingTable().getNumberOfContacts());
		// The value must reach A's own index as well as B's.
		assertTrue(nodes[0].getLocalIndex().containsKey(new KademliaOverlayKey("5")));
		assertTrue(nodes[1].getLocalIndex().containsKey(new KademliaOverlayKey("5")));
	}

	@Test
	public void aLookupStillWaitingAtItsTimeoutFailsAndStoresNothing() {
		long timeout = KademliaConfig.LOOKUP_OPERATION_TIMEOUT;
		// With the operation timeout at half a message timeout, the lookup is still waiting on C
		// when the whole operation times out.
		KademliaConfig.LOOKUP_OPERATION_TIMEOUT = KademliaConfig.LOOKUP_MESSAGE_TIMEOUT / 2;
		try {
			KademliaOverlayNode[] nodes = storeWithASilentContact();
			// A lookup that failed on its timeout stores the value on neither node.
			assertFalse(nodes[0].getLocalIndex().containsKey(new KademliaOverlayKey("5")));
			assertFalse(nodes[1].getLocalIndex().containsKey(new KademliaOverlayKey("5")));
		} finally {
			KademliaConfig.LOOKUP_OPERATION_TIMEOUT = timeout;
		}
	}
}
