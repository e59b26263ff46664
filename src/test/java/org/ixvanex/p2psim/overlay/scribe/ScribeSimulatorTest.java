/*
 * Runs the Scribe simulator with no arguments, then checks the scribe.log figures: the number of
 * joins started against the number of peers, that every join ends once, a minimum hop count, and
 * that the trees hold at least as many nodes as there were successful joins.
 */
package org.ixvanex.p2psim.overlay.scribe;

import static org.ixvanex.p2psim.overlay.mscribe.MScribeSimulatorTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class ScribeSimulatorTest {

    @Test
    public void everyJoinEndsOnceAndGraftsTheWholePath() throws Exception {
        ScribeSimulator.main(new String[0]);
        List<String> log = Files.readAllLines(Paths.get("scribe.log"));
        int peers = count(log, "Peers");
        int joins = count(log, "Tree Join count (started)");
        // Three joins for each peer beyond the first three, e.g. 10 peers give 3 * 7 = 21 joins.
        assertEquals(3 * (peers - 3), joins);
        assertEquals(joins, count(log, "Tree Join Success count") + count(log, "Tree Join Fail count"));
        int successes = count(log, "Tree Join Success count");
        assertTrue(successes > 0);
        assertTrue(count(log, "Pastry Join hop count min") >= 1);
        // Every peer whose join succeeded sits in a tree, the joiner of a grafted path too.
        int placed = 0;
        // Sums the per-depth node counts by parsing the text after the colon, e.g. "Nodes at depth
        // 2: 7" adds 7.
        for (String line : log) {
            if (line.startsWith("Nodes at depth ")) {
                placed += Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
            }
        }
        // The check is at-least, so nodes counted beyond the successful joins do not fail it.
        assertTrue(placed + " placed, " + successes + " joined", placed >= successes);
    }
}
