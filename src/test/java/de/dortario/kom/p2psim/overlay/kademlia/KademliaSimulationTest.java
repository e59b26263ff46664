/*
 * Runs the full simulation from config/kademlia.xml and captures everything
 * KademliaValueLookupOperation logs. It then checks that three lookups report their stored values
 * with the expected timestamps and that a lookup for a key never stored reports no value.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;
import de.dortario.kom.p2psim.overlay.kademlia.operations.KademliaValueLookupOperation;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class KademliaSimulationTest {

	@Test
	public void lookupsFindWhatWasStoredAndReportAKeyNeverStored() throws Exception {
		StringWriter log = new StringWriter();
		// The appender is attached only to this class's logger, and the %m%n layout writes bare
		// messages one per line, so the contains checks see the text as logged.
		Logger.getLogger(KademliaValueLookupOperation.class).addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		DefaultSimulator.main(new String[] {"config/kademlia.xml"});
		String out = log.toString();
		// The whole captured log is passed as the failure message, so a failing check shows every
		// line.
		assertTrue(out, out.contains("[OID:17] value (releaseTimestamp=30000 value=apple) received @ 40000"));
		// Node 4 is not among the K nodes closest to 99999 and asks the others.
		assertTrue(out, out.contains("[OID:4] value (releaseTimestamp=31000 value=banana) received @ 41020"));
		assertTrue(out, out.contains("[OID:21] value (releaseTimestamp=32000 value=cherry) received @ 42000"));
		// This is the line a value lookup logs when it finds nothing.
		assertTrue(out, out.contains("[OID:12] No value found."));
	}
}
