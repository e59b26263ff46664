/*
 * Expects CollectInit to throw IllegalArgumentException when its report path lies in a folder that
 * does not exist.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import org.junit.Test;

public class DataCollectorTest {

    @Test(expected = IllegalArgumentException.class)
    public void aReportThatCannotBeOpenedStopsBeforeTheRun() {
        DataCollector.CollectInit("target/no-such-folder/hkademlia", 30, 5, 20, 4, 4, 0.127, 10, 0.5);
    }
}
