/*
 * Runs the MScribe simulator and reads mscribe.log. It checks 50 peers, that 3 × (50 − 3) = 141
 * tree joins were counted and started, that each started join succeeded or failed with at least
 * one success, and that Pastry join hop counts lie between 1 and 9.
 */
package org.ixvanex.p2psim.overlay.mscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class MScribeSimulatorTest {

    /**
     * Takes the first space-separated token after "label:" so lines with trailing text still
     * parse. The method is public static because the mscribe2 test reuses it.
     */
    public static int count(List<String> log, String label) {
        for (String line : log) {
            if (line.startsWith(label + ":")) {
                return Integer.parseInt(line.substring(label.length() + 1).trim().split(" ")[0]);
            }
        }
        throw new AssertionError("no line '" + label + "' in the log");
    }

    @Test
    public void everyPeerJoinsTheThreeTrees() throws Exception {
        MScribeSimulator.main(new String[0]);
        List<String> log = Files.readAllLines(Paths.get("mscribe.log"));
        int peers = count(log, "Peers");
        assertEquals(50, peers);
        // Each peer except three joins each of the three trees: 3 × 47 = 141.
        assertEquals(3 * (peers - 3), count(log, "Tree Join count (total)"));
        assertEquals(count(log, "Tree Join count (total)"), count(log, "Tree Join count (started)"));
        assertEquals(count(log, "Tree Join count (started)"),
                count(log, "Tree Join Success count") + count(log, "Tree Join Fail count"));
        assertTrue(count(log, "Tree Join Success count") > 0);
        assertTrue(count(log, "Pastry Join hop count min") >= 1);
        assertTrue(count(log, "Pastry Join hop count max") < 10);
    }
}
