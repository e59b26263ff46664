package org.ixvanex.p2psim.overlay.mscribe2;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;

/**
 * Runs MScribe2 over MPastry2 on a configuration (default config/mscribe2.xml) and writes the
 * statistics to mscribe2.log and mscribe2.csv.
 */
public class MScribeSimulator {

    public static void main(String[] args) throws Exception {
        // The factory's first node needs the collector's node list.
        DataCollector.CollectInit("mscribe2", 0);
        DefaultSimulator.main(new String[] { args.length > 0 ? args[0] : "config/mscribe2.xml" });
        DataCollector.displayStatistics();
    }
}
