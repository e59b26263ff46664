/*
 * Runs the hierarchical Kademlia churn simulator with config/hkademlia.xml and a fixed set of
 * arguments. It reads the summary in hkademlia.log and checks the cluster count, that each join is
 * counted as a success or a failure, and that joins, stores and lookups succeed. It also checks
 * that hkademlia.csv gained exactly one row.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class HierarchicalKademliaSimulatorTest {

    /**
     * Returns the first line beginning with "label: " parsed as an int; an absent label throws
     * AssertionError and a non-integer value throws NumberFormatException.
     */
    static int value(List<String> log, String label) {
        for (String line : log) {
            if (line.startsWith(label + ": ")) {
                return Integer.parseInt(line.substring(label.length() + 2).trim());
            }
        }
        throw new AssertionError("no line '" + label + "' in the log");
    }

    @Test
    public void churnRunJoinsStoresAndFindsValuesAndAddsARow() throws Exception {
        File csv = new File("hkademlia.csv");
        // The CSV outlives each run in the working directory, so the row count is taken first and
        // the test expects exactly one more.
        long rowsBefore = csv.exists() ? Files.readAllLines(csv.toPath()).size() : 0;
        HierarchicalKademliaSimulator.main(new String[] {"config/hkademlia.xml", "30", "5", "20", "4", "4",
                "0.127", "10", "0.5"});
        List<String> log = Files.readAllLines(Paths.get("hkademlia.log"));
        assertEquals(4, value(log, "Clusters"));
        assertTrue(value(log, "Number of peers JOIN") > 20);
        // Each join must be counted as either a success or a failure.
        assertEquals(value(log, "Number JOIN"), value(log, "Number JOIN success") + value(log, "Number JOIN fail"));
        assertTrue(value(log, "Number JOIN success") > 0);
        assertTrue(value(log, "Number STORE success") > 0);
        assertTrue(value(log, "Number VALUE_LOOKUP success") > 0);
        assertEquals(rowsBefore + 1, Files.readAllLines(csv.toPath()).size());
    }
}
