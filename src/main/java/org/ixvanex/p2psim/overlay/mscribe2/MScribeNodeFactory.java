/*
 * Builds the simulation's Scribe nodes in creation order and schedules what each one does. The
 * first three nodes each own one group with large capacity; they initialise one to three seconds
 * in and create their group a second later. Every later node gets either uniform or randomly
 * chosen capacity per group and a join time drawn from a negative binomial distribution. It then
 * joins groups 0, 1 and 2 one, two and three seconds after init. Every node is registered with the
 * data collector.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.RandomGenerator;
import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;
import org.jscience.mathematics.statistics.NegativeBinomialDistribution;

public class MScribeNodeFactory implements OverlayNodeFactory {
    
    private short port;
    
    private int id = 1;
    private long joinTime = MScribeConfig.TIME_MINUTE;
    private JDKRandomGenerator randomGen = null;
    private NegativeBinomialDistribution dist = null;
    private boolean resUniform = false;
    private int res = 10000; 
    private PrintStream file;
    /**
     * These are all seven non-empty combinations of the three groups; each row is multiplied by
     * res to give capacity per group.
     */
    private byte[][] kind = {
            {1, 0, 0},
            {1, 1, 0},
            {1, 1, 1},
            {1, 0, 1},
            {0, 1, 1},
            {0, 1, 0},
            {0, 0, 1}
    };

    /**
     * Constructor.
     */
    public MScribeNodeFactory() throws FileNotFoundException {
        randomGen = new JDKRandomGenerator();

        // Opens join.csv in append mode and writes a newline, so each run's join intervals start
        // on a new line.
        file = new PrintStream(new FileOutputStream("join.csv", true));
        dist = new NegativeBinomialDistribution(17, 0.127);

        file.print('\n');
    }

    @Override
    public OverlayNode newOverlayNode(MessageManager manager, RandomGenerator random) {
        MScribeNode node = new MScribeNode(manager);
        int[] resources = new int[3];

        // Configuration with multicast groups
        switch (id) {
        // Nodes 1 to 3 are the group creators, each with capacity only in its own group.
        case 1:
            resources[0] = 100000;
            break;
        case 2:
            resources[1] = 100000;
            break;
        case 3:
            resources[2] = 100000;
            break;
        default:
            if (resUniform) {
                resources[0] = res;
                resources[1] = res;
                resources[2] = res;
            } else {
                int index = randomGen.nextInt(7);
                resources[0] = kind[index][0] * res;
                resources[1] = kind[index][1] * res;
                resources[2] = kind[index][2] * res;
            }
            break;
        }

        // Bootstrapping & Create 3 Groups
        if (id < 4) {
            node.scheduleInit(MScribeConfig.TIME_SECOND * id, resources);
            node.scheduleCreate(MScribeConfig.TIME_SECOND * id + MScribeConfig.TIME_SECOND, (byte) (id - 1));
        }

        // Joining - Churn
        double joinInterval = 300.0 / dist.getQuantile(randomGen.nextDouble());
        joinTime += joinInterval * MScribeConfig.TIME_SECOND;

        if (id >= 4) {
            file.print(joinInterval + ",");
            node.scheduleInit(joinTime, resources);
            node.scheduleJoin(joinTime + 1 * MScribeConfig.TIME_SECOND, (byte) 0);
            node.scheduleJoin(joinTime + 2 * MScribeConfig.TIME_SECOND, (byte) 1);
            node.scheduleJoin(joinTime + 3 * MScribeConfig.TIME_SECOND, (byte) 2);
        }

        id++;
        DataCollector.addNode(node);

        return node;
    }

    @Override
    public OverlayNode newOverlayNode(String overlayPeerId, NetworkWrapper net) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public OverlayNode newOverlayNode(NetworkWrapper net) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPort(long port) {
        this.port = (short) port;
    }

}
