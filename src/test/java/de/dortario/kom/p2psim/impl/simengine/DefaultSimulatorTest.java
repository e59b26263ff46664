package de.dortario.kom.p2psim.impl.simengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DefaultSimulatorTest {

    private static String errorsOf(String config) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            DefaultSimulator.main(new String[] {config});
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    public void runsTheConfigurationOnceAndRefusesUnreadableFiles() throws Exception {
        assertEquals("Configuration file 'config/none.xml' not found.", errorsOf("config/none.xml").trim());
        assertTrue(errorsOf("config/simple-actions.dat").startsWith(
                "Configuration file 'config/simple-actions.dat' is not valid XML"));

        assertEquals("", errorsOf("config/simple.xml"));
        assertEquals(60000, CalendarScheduler.getCalendarScheduler().getFinishAt());
        try {
            DefaultSimulator.main(new String[] {"config/simple.xml"});
            fail("a second run in one process must be refused");
        } catch (IllegalStateException expected) {
        }
    }
}
