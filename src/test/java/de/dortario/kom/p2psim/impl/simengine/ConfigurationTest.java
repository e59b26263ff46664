/*
 * Runs the simulator on a configuration whose host names an undefined part and expects an
 * IllegalArgumentException. The message must name the file, the host and the part. Afterwards it
 * checks that finishAt already holds 1234, the value the test expects to have reached the
 * scheduler's setter before the failure.
 */
package de.dortario.kom.p2psim.impl.simengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConfigurationTest {

	@Test
	public void variablesReachTheSettersAndAnUnknownHostPartIsReported() throws Exception {
		try {
			// main must throw; returning normally fails the test.
			DefaultSimulator.main(new String[] {"src/test/resources/unknown-host-part.xml"});
			fail("a host part that names no component must end the start");
		} catch (IllegalArgumentException e) {
			assertEquals("Configuration file 'src/test/resources/unknown-host-part.xml': host Peer_0: "
					+ "'Overlay' is no network or overlay component defined before the HostBuilder",
					e.getMessage());
		}
		// This is read from the singleton scheduler after the failed start.
		assertEquals(1234, CalendarScheduler.getCalendarScheduler().getFinishAt());
	}
}
