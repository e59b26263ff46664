package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

/**
 * Runs hierarchical Kademlia under churn on a configuration whose hosts are made by the
 * HierarchicalKademliaOverlayNodeFactory, and writes the statistics to hkademlia.log, .csv and
 * .vrb.
 */
public class HierarchicalKademliaSimulator {

        /**
         * @param args config, total time and transient time (minutes), transient peers, clusters,
         *                arrival/leave k and p, queries, probability of a lookup in the own cluster
         */
        public static void main(String[] args) throws Exception {
                if (args.length != 9) {
                        System.err.println("Usage: HierarchicalKademliaSimulator <config.xml> <totalMin> <transientMin> "
                                        + "<transientPeers> <clusters> <k> <p> <queries> <prob>");
                        return;
                }
                // The factory reads the clusters and the schedule when the simulator builds it.
                DataCollector.CollectInit("hkademlia", Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                                Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]),
                                Double.parseDouble(args[6]), Integer.parseInt(args[7]), Double.parseDouble(args[8]));
                DefaultSimulator.main(new String[] { args[0] });
                DataCollector.displayStatistics();
        }
}
