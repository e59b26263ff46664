/*
 * Runs the host scenario in src/test/resources/hk/hosts.xml with the static DataCollector set up
 * beforehand. It checks the counts of successful and failed joins, stores and value lookups. Every
 * collected node must carry prefix 1000: the node with suffix 2000 is super level, and each other
 * node is not and points at that node's contact in the bootstrap manager as its super peer. Node
 * 2001 must end ABSENT.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

import java.math.BigInteger;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollectorEntry;
import org.junit.Test;

public class HostScenarioTest {

    @Test
    public void hostsGetTheirOwnIdsAndRolesAndEveryActionsVerbRuns() throws Exception {
        // DataCollector keeps static state, and it must be initialised before main runs.
        DataCollector.CollectInit("target/hkhosts", 1, 0, 3, 1, 16, 0.127, 0, 0.5);
        DataCollector.setVerbose(true);
        DefaultSimulator.main(new String[] {"src/test/resources/hk/hosts.xml"});

        // join, join through the super peer, join through an unknown ID
        assertEquals(2, DataCollector.getNumOpJoinSuccess());
        assertEquals(1, DataCollector.getNumOpJoinFail());
        assertEquals(1, DataCollector.getNumOpStoreSuccess());
        // the lookup before the leave finds the value; the one after it cannot run
        assertEquals(1, DataCollector.getNumOpValueLookupSuccess());
        assertEquals(1, DataCollector.getNumOpValueLookupFail());

        // The contact registered for (1000, 2000) is the object each cluster node's super peer
        // must equal.
        HierarchicalKademliaOverlayContact superContact = HierarchicalKademliaBootstrapManager.getInstance()
                .getContact(new HierarchicalKademliaOverlayID("1000", "2000"));
        boolean sawSuper = false;
        boolean sawCluster = false;
        for (DataCollectorEntry entry : DataCollector.getEntries()) {
            HierarchicalKademliaOverlayNode node = entry.getNode();
            HierarchicalKademliaOverlayID id = node.getHierarchicalKademliaOverlayID();
            assertEquals(new BigInteger("1000"), id.getIDPrefix());
            if (id.getIDSuffix().equals(new BigInteger("2000"))) {
                assertTrue(node.getSuperLevel());
                sawSuper = true;
            } else {
                assertFalse(node.getSuperLevel());
                assertEquals(superContact, node.getSuperPeer());
                sawCluster = true;
            }
        }
        // Stops the test from passing on an empty entry list or on a run with only one kind of
        // node.
        assertTrue(sawSuper && sawCluster);
        assertEquals(HierarchicalKademliaOverlayNode.PeerStatus.ABSENT, findNode("2001").getPeerStatus());
    }

    /**
     * A linear search by suffix that throws AssertionError, so a missing node fails the test
     * instead of returning null.
     */
    private static HierarchicalKademliaOverlayNode findNode(String suffix) {
        for (DataCollectorEntry entry : DataCollector.getEntries()) {
            if (entry.getNode().getHierarchicalKademliaOverlayID().getIDSuffix().equals(new BigInteger(suffix))) {
                return entry.getNode();
            }
        }
        throw new AssertionError("no entry of node " + suffix);
    }
}
