package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;

/**
 * Generate the instances of nodes of the system.
 *
 */
public class DataInput {
    
    /** Transient time (<b>seconds</b>). */
    private int transientTime;
    /** Total time (<b>seconds</b>). */
    private int totalTime;
    /** Distribution of the arrivals. */
    private DataNegativeBinomialDistribution distArrival;
    /** Distribution of the leaves. */
    private DataNegativeBinomialDistribution distLeave;
    /** Set of instants of arrival. (<b>seconds</b>) */
    private double[] peerArrival;
    /** Set of instants of leave. (<b>seconds</b>) */
    private double[] peerLeave;
    /** Total number of queries to be sent. */
    private int queries;
    /** Total number of peers. */
    private int totalPeers;
    /** Probability of the Distribution of boolean. */
    private double prob;
    /** Random generator. */
    private JDKRandomGenerator randomGen;
    
    /** 
     * Generate the instances of nodes of the system.
     * 
     * @param TT Total time (<b>minutes</b>).
     * @param TTr Transient time (<b>minutes</b>).
     * @param Ntr Number of stable peers in transient period.
     * @param k Number of successes remaining until the experiment is stopped.
     * @param p Indep. probability of success in a single trial.
     * @param Q Total number of queries to be sent.
     * @param prob Probability of the Distribution of boolean.
     * */
    public DataInput(int TT, int TTr, int Ntr, int k, double p, int Q, double prob){

        /** Initialize the parameters */
        //the time is expressed in seconds
        this.transientTime = TTr * 60;
        // Minutes become seconds here, so every later time in this class is in seconds. For
        // example, TT = 60 gives totalTime = 3600.
        this.totalTime = TT * 60;
        // Arrivals and leaves use two separate instances with the same k and p. Each one draws
        // from its own random generator.
        this.distArrival = new DataNegativeBinomialDistribution(k,p);
        this.distLeave = new DataNegativeBinomialDistribution(k,p);
        this.prob = prob;
        this.randomGen = new JDKRandomGenerator();

        /** Number of peers */
        //mean number of involved peers
        double alMean = distArrival.getMean();
        //mean involvement rate of peers in transient period
        //Ntr peers spread over TTr seconds
        double meanInitRate = Ntr/(double)transientTime;
        //mean involvement rate of peers in stable period
        //alMean peers spread over 300 seconds
        double meanALRate = alMean/300.0;
        //mean number of involved peers during stable period
        double meanALStat = meanALRate * (this.totalTime - transientTime);
        //total number of peers to include in the simulation        
        totalPeers = (int)Math.ceil(Ntr + meanALStat);
        
        /** Total number of queries to be sent. **/
        queries = Q;
        
        /** Generation of arrivals and leaves (<b>seconds</b>) */
        //arrivals and leaves distributions of total peers
        double peerAlDist[] = distArrival.generate(totalPeers);
        // Arrivals use only indices Ntr and up. Leaves use one sample for each index.
        double peerLeDist[] = distLeave.generate(totalPeers);
        //set of arrival instants for the peers
        peerArrival = new double[totalPeers];
        //set of leave instants for the peers
        peerLeave = new double[totalPeers];
        
        /** TRANSIENT TIME */
        //the initial peers (Ntr) are spread evenly over the given time (TTr)
        //the instant of the arrival of the first is always 0
        double arrInt = (double)transientTime / Ntr;

        //change of the number of peers at each second
        int additions[] = new int[totalTime];
        //number of peers present at each second
        int totalADs[] = new int[totalTime];
        //linked list of the peers still present, in order of arrival
        int peerNext[] = new int[totalPeers];
        // numArr counts stable-period arrivals and numLeave counts the leaves that happen. lastObj
        // is the head of the list of peers still present.
        double time;
        int numArr = 0;
        int numLeave = 0;
        int lastObj = 0;

        int n = 0;
        while (n < Ntr)
        {
            peerArrival[n] = n * arrInt;

            // The cast truncates to the second in which the arrival falls. Arrivals at or after
            // totalTime are left out of the per-second counts.
            if ((int)peerArrival[n] < totalTime)
            {
                additions[(int)peerArrival[n]]++;
            }

            // Indices follow arrival order, so the list is ordered by arrival time.
            peerNext[n] = n + 1;

            n++;
        }

        /** STABLE TIME */
        time = transientTime;
        for (n = Ntr; n < totalPeers; n++)
        {
            //time between two consecutive arrivals (seconds)
            double arrT = 300.0 / peerAlDist[n];

            peerArrival[n] = time + arrT;
            numArr++;
            time = peerArrival[n];
            //instant of arrival counted
            if ((int)time < totalTime)
            {
                additions[(int)time]++;
            }

            peerNext[n] = n + 1;
            // -1 means no leave. getPeerLeave returns it unchanged.
            peerLeave[n] = -1;
        }
        //mark the end
        peerNext[totalPeers - 1] = Integer.MAX_VALUE;

        /** LEAVES */
        time = transientTime;
        // Leave instants also start at transientTime and are spaced 300 / sample apart. An instant
        // with no eligible peer is dropped, but it still advances time.
        for (n = 0; n < totalPeers; n++)
        {
            //instant in which the n-th leave will take place
            time += 300.0 / peerLeDist[n];

            //count the present peers that arrived before this leave
            int j = 0;
            int nextObj = lastObj;
            // Because the list is in arrival order, the walk can stop at the first peer that
            // arrives after the leave instant. The peers before that point are the candidates.
            while (nextObj != Integer.MAX_VALUE && peerArrival[nextObj] < time)
            {
                nextObj = peerNext[nextObj];
                j++;
            }

            // Only leaves that remove a peer are counted in numLeave.
            if (j > 0)
            {
                //one of them, chosen at random, leaves
                j = randomGen.nextInt(j);
                numLeave++;

                // Index 0 is the head, which has no predecessor, so it is handled in the else
                // branch.
                if (j != 0)
                {
                    // count starts at 1 because sourceObj is already the second list element.
                    int count = 1;
                    int prevObj = lastObj;
                    int sourceObj = peerNext[lastObj];
                    while (sourceObj != Integer.MAX_VALUE)
                    {
                        if (count == j)
                        {
                            //mark the leave and unlink the peer
                            peerLeave[sourceObj] = time;
                            // Unlinking the peer keeps the list to present peers only, so no peer
                            // can leave twice.
                            peerNext[prevObj] = peerNext[sourceObj];
                            break;
                        }
                        prevObj = sourceObj;
                        sourceObj = peerNext[sourceObj];
                        count++;
                    }
                }
                else
                {
                    //mark the leave and move the head of the list
                    peerLeave[lastObj] = time;
                    // When the last peer leaves, the head becomes Integer.MAX_VALUE and later
                    // walks find no candidates.
                    lastObj = peerNext[lastObj];
                }
            }
        }
        
        //count the leaves at each second
        for (n = 0; n < totalPeers; n++)
        {
            if (((int)peerLeave[n]) < totalTime && peerLeave[n] >= 0)
            {
                additions[(int) peerLeave[n]]--;
            }
        }

        //setting the total number of peers for each second
        int numPeers = 0;
        // This is a running sum. For example, additions 1, 0, 2, -1 give totals 1, 1, 3, 2.
        for (int i = 0; i < totalTime; i++)
        {
            numPeers += additions[i];
            totalADs[i] = numPeers;
        }

        PrintStream distFile = null;
        try {
            // false means the file dist.csv in the working directory is overwritten, not appended
            // to.
            distFile = new PrintStream(new FileOutputStream("dist.csv", false));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DataInput.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException("Cannot open " + ex.getMessage(), ex);
        }
        // All values go on one line, with one comma-terminated count per second.
        for(int i=0;i<totalTime;i++){
            distFile.print(totalADs[i] + ",");
        }
        distFile.close();

        DataCollector.SetInputData(totalTime, transientTime, k, p, alMean, meanInitRate,
                meanALRate, Ntr, meanALStat, numArr, numLeave, totalPeers, totalADs);

    }
    
    
    /**
     * 
     * @param i Number of object to be used.
     * @return The arrival time of the object (<b>milliseconds</b>).
     */
    public long getPeerArrival(int i){
        if(i >= this.peerArrival.length){
            return -1;
        }
        // Seconds become milliseconds, truncated. For example, 12.3456 becomes 12345. Only indices
        // past the end return -1.
        return (long)(this.peerArrival[i] * HierarchicalKademliaConfig.TIME_SECOND);
    }
    
    /**
     * 
     * @param i Number of object to be used.
     * @return The leave time of the object (<b>milliseconds</b>).
     */
    public long getPeerLeave(int i){
        if(i >= this.peerLeave.length)
            return -1;
        // The -1 sentinel is returned as is rather than scaled to -1000.
        if(this.peerLeave[i] == -1)
            return -1;
        else
            return (long)(this.peerLeave[i] * HierarchicalKademliaConfig.TIME_SECOND);
    }
    
    
    /**
     * 
     * @return The number of queries.
     */
    public int getQueries(){
        return queries;
    }
}
