package org.ixvanex.p2psim.overlay.mscribe;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;

/**
 * Runs MScribe over MPastry on a configuration (default config/mscribe.xml) and writes the
 * statistics to mscribe.log and mscribe.csv.
 */
public class MScribeSimulator {

	public static void main(String[] args) throws Exception {
		// The factory's first node needs the collector's node list.
		DataCollector.CollectInit("mscribe", 0);
		DefaultSimulator.main(new String[] { args.length > 0 ? args[0] : "config/mscribe.xml" });
		DataCollector.displayStatistics();
	}
}
