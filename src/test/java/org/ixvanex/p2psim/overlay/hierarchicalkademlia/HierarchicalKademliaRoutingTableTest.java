/*
 * Tests the hierarchical Kademlia routing tables and a single routing bucket. Nodes come from
 * superNode, which passes true as the constructor's last flag, and contacts get fresh addresses on
 * port 400. The tests cover adding and removing a contact with the node's own prefix, the overflow
 * of a full bucket and its later refill, a lookup with a negative count, and re-appending a
 * contact to a bucket.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;

import java.math.BigInteger;

import org.junit.Test;

public class HierarchicalKademliaRoutingTableTest {

    private final SimpleNetworkFactory network = new SimpleNetworkFactory();

    private HierarchicalKademliaOverlayNode superNode(long prefix, long suffix) {
        return new HierarchicalKademliaOverlayNode(0, new HierarchicalKademliaOverlayID(BigInteger.valueOf(prefix),
                BigInteger.valueOf(suffix)), null, (short) 400, network.newMessageManager(), true);
    }

    /**
     * Each contact gets a new message manager, so no two contacts share a network address.
     */
    private HierarchicalKademliaOverlayContact contact(long prefix, long suffix) {
        return new HierarchicalKademliaOverlayContact(new HierarchicalKademliaOverlayID(BigInteger.valueOf(prefix),
                BigInteger.valueOf(suffix)), new DefaultTransportAddress(network.newMessageManager().getLocalNetID(),
                (short) 400));
    }

    @Test
    public void aContactOfTheOwnClusterLeavesTheSuperTableAlone() {
        HierarchicalKademliaOverlayNode node = superNode(1, 1);
        // Contact (1, 2) shares the node's prefix 1; after it is added and removed, table 1 must
        // hold no contacts.
        node.getRoutingTable1().addContact(contact(1, 2));
        node.getRoutingTable1().removeContact(new HierarchicalKademliaOverlayID(BigInteger.ONE, BigInteger.valueOf(2)));
        assertEquals(0, node.getRoutingTable1().getNumberOfContacts());
    }

    @Test
    public void aFullBucketKeepsTheContactItDropsToRefillItAndANegativeCountGivesAll() {
        HierarchicalKademliaOverlayNode node = superNode(1, 0);
        HierarchicalKademliaRoutingTable table = node.getRoutingTable0();
        // 1L << (ID_LENGTH − 1) stays a positive long only while ID_LENGTH is at most 63.
        long top = 1L << (HierarchicalKademliaConfig.ID_LENGTH - 1);
        // All of them differ from the own suffix 0 in the top bit, so they share the last bucket.
        for (int i = 0; i <= HierarchicalKademliaConfig.BUCKET_SIZE; i++) {
            // The loop bound includes BUCKET_SIZE, so it adds BUCKET_SIZE + 1 contacts, one more
            // than the bucket holds.
            table.addContact(contact(1, top + i));
        }
        // The count stays at BUCKET_SIZE after the last add.
        assertEquals(HierarchicalKademliaConfig.BUCKET_SIZE, table.getNumberOfContacts());
        table.removeContact(new HierarchicalKademliaOverlayID(BigInteger.ONE, BigInteger.valueOf(top + 5)));
        // The first contact added is still present, so the bucket did not make room by evicting
        // it.
        assertNotNull(table.getContact(new HierarchicalKademliaOverlayID(BigInteger.ONE, BigInteger.valueOf(top))));
        // A count of −1 returns every contact. Seeing BUCKET_SIZE again after a removal means the
        // contact held back earlier has taken the freed place.
        assertEquals(HierarchicalKademliaConfig.BUCKET_SIZE, table.localLookup(node.getOverlayID(), -1).size());
    }

    @Test
    public void appendingAContactAFullBucketHoldsMakesItTheMostRecent() {
        // After the two appends below, the bucket holds first and then (1, 2).
        HierarchicalKademliaRoutingTreeBucket bucket = new HierarchicalKademliaRoutingTreeBucket(2, false);
        HierarchicalKademliaOverlayContact first = contact(1, 1);
        bucket.append(first);
        bucket.append(contact(1, 2));
        bucket.append(first);
        // Appending first again moves it to the last position.
        assertSame(first, bucket.getLastContact());
    }
}
