/*
 * Drives DefaultSimulator.main with a missing file, a non-XML file and a valid configuration, then
 * a second run. Order matters: the two refused files must not use up the single run per process,
 * and the repeat run must fail with IllegalStateException.
 */
package de.dortario.kom.p2psim.impl.simengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DefaultSimulatorTest {

	/**
	 * Returns the message of an IllegalArgumentException from main, or an empty string if main
	 * returns normally; any other exception propagates.
	 */
	private static String errorOf(String config) throws Exception {
		try {
			DefaultSimulator.main(new String[] {config});
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
		return "";
	}

	@Test
	public void runsTheConfigurationOnceAndRefusesUnreadableFiles() throws Exception {
		assertEquals("Configuration file 'config/none.xml' not found.", errorOf("config/none.xml"));
		// Only the start of the message is compared; whatever follows is not checked.
		assertTrue(errorOf("config/simple-actions.dat").startsWith(
				"Configuration file 'config/simple-actions.dat' is not valid XML"));

		assertEquals("", errorOf("config/simple.xml"));
		// This is the finish time that running config/simple.xml leaves on the shared scheduler.
		assertEquals(60000, CalendarScheduler.getCalendarScheduler().getFinishAt());
		try {
			DefaultSimulator.main(new String[] {"config/simple.xml"});
			fail("a second run in one process must be refused");
		} catch (IllegalStateException expected) {
		}
	}
}
