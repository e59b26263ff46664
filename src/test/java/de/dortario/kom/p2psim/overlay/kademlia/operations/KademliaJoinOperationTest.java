/*
 * Checks that a node joining through an entry node receives the values that the entry node stores
 * under the joiner's own ID. Entry 3 is marked present and holds a value under key 8. Joiner 8
 * runs "join" with "3" as its argument, and after the run the joiner's local index must hold an
 * equal value.
 */
package de.dortario.kom.p2psim.overlay.kademlia.operations;

import static org.junit.Assert.assertEquals;

import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayID;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaTimestampedValue;

import org.junit.Test;

public class KademliaJoinOperationTest {

	@Test
	public void aJoinerKeepsTheValuesItsEntryNodeHandsIt() {
		SimpleNetworkFactory network = new SimpleNetworkFactory();
		KademliaOverlayNode entry = new KademliaOverlayNode(new KademliaOverlayID(3), (short) 1, network.newMessageManager());
		KademliaOverlayNode joiner = new KademliaOverlayNode(new KademliaOverlayID(8), (short) 1, network.newMessageManager());
		// Only the entry is marked present; the joiner is left as constructed.
		entry.setPresent(true);
		KademliaTimestampedValue value = new KademliaTimestampedValue("apple", 0);
		// The key matches the joiner's ID, 8.
		entry.getLocalIndex().put(new KademliaOverlayKey("8"), value);
		// The argument is the entry node's ID written as a string. scheduleImmediately only queues
		// the operation, and start runs it.
		joiner.createOperation("join", new String[] {"3"}).scheduleImmediately();
		CalendarScheduler.getCalendarScheduler().start();
		// Compared with equals, so an equal copy passes as well as the same object.
		assertEquals(value, joiner.getLocalIndex().get(new KademliaOverlayKey("8")));
	}
}
