package org.ixvanex.p2psim.overlay.scribe;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;

/**
 * Runs Scribe over Pastry on a configuration (default config/scribe.xml) and writes the
 * statistics to scribe.log and scribe.csv.
 */
public class ScribeSimulator {

    public static void main(String[] args) throws Exception {
        // The factory's first node needs the collector's node list.
        DataCollector.CollectInit("scribe", 0);
        DefaultSimulator.main(new String[] { args.length > 0 ? args[0] : "config/scribe.xml" });
        DataCollector.displayStatistics();
    }
}
