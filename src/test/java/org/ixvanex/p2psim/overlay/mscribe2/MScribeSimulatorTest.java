/*
 * Runs the MScribe2 simulator and reads mscribe2.log, using count from the mscribe test. It checks
 * that started tree joins number 3 × (peers − 3) and each one succeeded or failed, with some
 * successes. It also checks that non-root peers took children and that some nodes sit at depth 2.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import static org.ixvanex.p2psim.overlay.mscribe.MScribeSimulatorTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class MScribeSimulatorTest {

    @Test
    public void peersJoinThroughTheirQuarterAndTreesGrowLevels() throws Exception {
        MScribeSimulator.main(new String[0]);
        List<String> log = Files.readAllLines(Paths.get("mscribe2.log"));
        int peers = count(log, "Peers");
        assertEquals(3 * (peers - 3), count(log, "Tree Join count (started)"));
        assertEquals(count(log, "Tree Join count (started)"),
                count(log, "Tree Join Success count") + count(log, "Tree Join Fail count"));
        assertTrue(count(log, "Tree Join Success count") > 0);
        assertTrue(count(log, "Pastry Join hop count min") >= 1);
        // A random first hop in the group's quarter lets peers, not only roots, take children,
        // each one level below its parent.
        assertTrue(count(log, "Peer HP children") + count(log, "Peer MP children")
                + count(log, "Peer LP children") > 0);
        // The label keeps its trailing space, so the matching line must begin with "Nodes at depth
        // 2 :".
        assertTrue(count(log, "Nodes at depth 2 ") > 0);
    }
}
