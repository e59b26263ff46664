/*
 * Creates M-Scribe nodes in sequence and schedules each node's life cycle by its creation order.
 * The first three nodes each own one group with a large capacity, initialise at second 1, 2 or 3,
 * and create group 0, 1 or 2 one second later. Every later node gets uniform or randomly patterned
 * resources, initialises at a cumulative join time and joins all three groups one second apart.
 * Each of those join intervals is appended to join.csv.
 */
package org.ixvanex.p2psim.overlay.mscribe;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.RandomGenerator;
import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;
import org.jscience.mathematics.statistics.NegativeBinomialDistribution;

/**
 * Factory for the nodes for M-Scribe protocol
 *
 */
public class MScribeNodeFactory implements OverlayNodeFactory {

    private short port;
    /**
     * Creation counter starting at 1; it selects the node's role and is incremented after each
     * node.
     */
    private int id = 1;
    /**
     * Cumulative join time in milliseconds, starting one minute into the simulation.
     */
    private long joinTime = MScribeConfig.TIME_MINUTE;
    private JDKRandomGenerator randomGen = null;
    private NegativeBinomialDistribution dist = null;

    private boolean resUniform = false;
    private int res = 5;
    private PrintStream file;
    /**
     * Seven resource patterns over the three groups, each enabling at least one group; the chosen
     * row is multiplied by res.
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
     * Constructor
     * @throws FileNotFoundException If the join log file cannot be opened.
     */
    public MScribeNodeFactory() throws FileNotFoundException {
        randomGen = new JDKRandomGenerator();
        // The file is opened in append mode, so runs accumulate, and the newline separates this
        // run's intervals from earlier ones.
        file = new PrintStream(new FileOutputStream("join.csv", true));
        dist = new NegativeBinomialDistribution(17, 0.127);
        file.print('\n');
    }

    /**
     * @see OverlayNodeFactory
     */
    public OverlayNode newOverlayNode(MessageManager messageManager,
            RandomGenerator random) {
        MScribeNode node = new MScribeNode(messageManager);
        int[] resources = new int[3];

        switch (id) {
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
                    // nextInt(7) yields 0 to 6, one value per row. For example, index 3 picks
                    // {1,0,1}, which gives resources {5,0,5} with res = 5.
                    int index = randomGen.nextInt(7);
                    resources[0] = kind[index][0] * res;
                    resources[1] = kind[index][1] * res;
                    resources[2] = kind[index][2] * res;
                }
                break;
        }
        if (id < 4) {
            node.scheduleInit(MScribeConfig.TIME_SECOND * id, resources);
            node.scheduleCreate(MScribeConfig.TIME_SECOND * id
                    + MScribeConfig.TIME_SECOND, (byte) (id - 1));
        }

        // Example: a quantile of 60 gives an interval of 300 / 60 = 5.0 seconds.
        double joinInterval = 300.0 / dist.getQuantile(randomGen.nextDouble());

        // joinTime advances for every node, including the first three; the 5.0-second example adds
        // 5000 ms.
        joinTime += (joinInterval * MScribeConfig.TIME_SECOND);
        if (id >= 4) {
            file.print(joinInterval+",");
            node.scheduleInit(joinTime, resources);
            node.scheduleJoin(joinTime + 1L*MScribeConfig.TIME_SECOND, (byte) 0);
            node.scheduleJoin(joinTime + 2L*MScribeConfig.TIME_SECOND, (byte) 1);
            node.scheduleJoin(joinTime + 3L*MScribeConfig.TIME_SECOND, (byte) 2);
        }

        id++;
        DataCollector.addNode(node);
        return node;
    }

    /**
     * @see OverlayNodeFactory
     */
    public OverlayNode newOverlayNode(String overlayPeerId, NetworkWrapper net) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @see OverlayNodeFactory
     */
    public OverlayNode newOverlayNode(NetworkWrapper net) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setPort(long port) {
        // Narrowing cast: values outside the short range wrap around.
        this.port = (short) port;
    }
}
