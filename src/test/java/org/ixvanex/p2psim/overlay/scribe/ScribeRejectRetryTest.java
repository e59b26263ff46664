/*
 * Runs the Scribe simulator on the 150-peer configuration with resource checks on, a zero
 * resource, two rejects and one retry allowed, then reads scribe.log and checks how the started,
 * successful, failed, retried and rejected join counts relate to one another.
 */
package org.ixvanex.p2psim.overlay.scribe;

import static org.ixvanex.p2psim.overlay.mscribe.MScribeSimulatorTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class ScribeRejectRetryTest {

    @Test
    public void aJoinIsRejectedUntilItsBudgetIsSpentThenRetriedThenFails() throws Exception {
        // These are static fields, so they must be set before the simulator runs, and they stay
        // set for any later test in the same JVM.
        ScribeConfig.SCRIBE_RESOURCE_CHECK = true;
        ScribeConfig.SCRIBE_NEGATIVE_ADVERTISMENT = true;
        ScribeConfig.SCRIBE_RESOURCE = 0;
        ScribeConfig.MAX_REJECT = 2;
        ScribeConfig.MAX_RETRY = 1;
        // Enough peers that some joins always pass peers without capacity.
        ScribeSimulator.main(new String[] {"src/test/resources/scribe-150.xml"});
        List<String> log = Files.readAllLines(Paths.get("scribe.log"));
        int fails = count(log, "Tree Join Fail count");
        assertTrue(fails > 0);
        // Every started join ends exactly once, either as a success or as a failure.
        assertEquals(count(log, "Tree Join count (started)"), count(log, "Tree Join Success count") + fails);
        // Each failed join was retried MAX_RETRY times first, so with MAX_RETRY = 1 there is one
        // retry per failure.
        assertEquals(fails * ScribeConfig.MAX_RETRY, count(log, "Tree Join Retry count"));
        // Each attempt, the first plus each retry, is rejected MAX_REJECT + 1 times: (2 + 1) * (1
        // + 1) = 6 rejects per failed join, and no rejects are counted for joins that succeed.
        assertEquals(fails * (ScribeConfig.MAX_REJECT + 1) * (ScribeConfig.MAX_RETRY + 1),
                count(log, "Tree Join Reject count"));
    }
}
