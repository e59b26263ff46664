/*
 * Builds ScribeNodes for a simulation and schedules each node's init, create and join operations
 * along a timeline. The first three nodes each hold resources for one group and create that group.
 * Every later node gets uniform or randomly patterned resources and joins all three groups at a
 * time drawn from a negative binomial distribution. Join times accumulate in joinTime, so later
 * nodes join in the order they are created, and each one's gap is appended to join.csv. Every node
 * is also registered with DataCollector.
 */
package org.ixvanex.p2psim.overlay.scribe;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.RandomGenerator;
import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.jscience.mathematics.statistics.NegativeBinomialDistribution;

/**
 * Factory for creating Scribe OverlayNodes 
 */
public class ScribeNodeFactory implements OverlayNodeFactory {

    private short port;
    /**
     * Holds the number of nodes made so far plus one, and decides which setup branch the next node
     * gets.
     */
    private int id = 1;
    private long joinTime = ScribeConfig.TIME_MINUTE;
    private JDKRandomGenerator randomGen = null;
    private NegativeBinomialDistribution dist = null;
    private boolean resUniform = ScribeConfig.SCRIBE_RESOURCE_UNIFORM;
    private int res = ScribeConfig.SCRIBE_RESOURCE;
    private PrintStream file;
    /**
     * Each row holds per-group multipliers of res and is used only when resources are not uniform.
     */
    private byte[][] kind = {{1,0,0},{1,1,0},{1,1,1},{1,0,1},{0,1,1},{0,1,0},{0,0,1}};

    public ScribeNodeFactory() throws FileNotFoundException{
        randomGen = new JDKRandomGenerator();
        // Opens join.csv in append mode and starts a new line, so the intervals from each run sit
        // on their own line.
        file = new PrintStream(new FileOutputStream("join.csv", true));
        dist = new NegativeBinomialDistribution(17, 0.127);
        file.print('\n');
    }

    public OverlayNode newOverlayNode(MessageManager msgMgr, RandomGenerator rand) {

        ScribeNode node = new ScribeNode(msgMgr);

        int[] resources = new int[3];

        // The first three nodes get resources for a single group each, the rest uniform or random combinations
        switch(id){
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
                    if(resUniform){
                        resources[0] = res;
                        resources[1] = res;
                        resources[2] = res;
                    }
                    else{
                        // Picks one of the seven kind rows uniformly at random. Each entry in the
                        // row scales res for that group.
                        int index = randomGen.nextInt(7);
                        resources[0] = kind[index][0]*res;
                        resources[1] = kind[index][1]*res;
                        resources[2] = kind[index][2]*res;
                    }
        }

        // Node id n inits at n seconds and creates group n-1 one second later. For example, node 2
        // inits at 2 s and creates group 1 at 3 s.
        if(id<4){
            node.scheduleInit(ScribeConfig.TIME_SECOND*id, resources);
            node.scheduleCreate(ScribeConfig.TIME_SECOND*id+ScribeConfig.TIME_SECOND, (byte)(id-1));
        }

        // Divides 300 by the distribution's quantile at a uniform random probability. For example,
        // a quantile of 100 gives a 3 second gap. The gap is drawn for the first three nodes too,
        // so they also move joinTime forward.
        double interval = 300.0/dist.getQuantile(randomGen.nextDouble());
        joinTime += interval*ScribeConfig.TIME_SECOND;

        // Each later node inits at joinTime, then joins groups 0, 1 and 2 one, two and three
        // seconds after that.
        if(id>=4){
            file.print(interval+",");
            node.scheduleInit(joinTime, resources);
            node.scheduleJoin(joinTime+1*ScribeConfig.TIME_SECOND, (byte)(0));
            node.scheduleJoin(joinTime+2*ScribeConfig.TIME_SECOND, (byte)(1));
            node.scheduleJoin(joinTime+3*ScribeConfig.TIME_SECOND, (byte)(2));
        }
        id++;

        DataCollector.addNode(node);
        return node;
    }

    public OverlayNode newOverlayNode(String string, NetworkWrapper nw) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public OverlayNode newOverlayNode(NetworkWrapper nw) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Casting to short keeps only the low 16 bits of the value.
     */
    public void setPort(long l) {
        this.port = (short) l;
    }

}
