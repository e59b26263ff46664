package de.dortario.kom.p2psim.impl.simengine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void variablesReachTheSettersAndAnUnknownHostPartIsReported() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            DefaultSimulator.main(new String[] {"src/test/resources/unknown-host-part.xml"});
        } finally {
            System.setErr(err);
        }
        assertEquals(1234, CalendarScheduler.getCalendarScheduler().getFinishAt());
        assertEquals("Configuration file 'src/test/resources/unknown-host-part.xml': host Peer_0: "
                + "'Overlay' is no network or overlay component defined before the HostBuilder",
                out.toString().trim());
    }
}
