package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.jscience.mathematics.statistics.NegativeBinomialDistribution;

/**
 * Generating numbers following a negative binomial distribution.
 *
 */
public class DataNegativeBinomialDistribution {
    
    /** Number of successes. */
    private int k;
    /** Probability of success. */
    private double p;
    /** Random generator. */
    private JDKRandomGenerator randomGen;
    /** Distribution. */
    private NegativeBinomialDistribution dist;
    
     
    /** 
     * This class generates numbers following a negative binomial distribution. 
     * 
     * @param k Number of successes remaining until the experiment is stopped.
     * @param p Indep. probability of success in a single trial.
     * 
     * */
    public DataNegativeBinomialDistribution(int k, double p){
        this.k = k;
        this.p = p;
        // k and p are kept only as fields. Sampling and the mean both come from dist.
        dist = new NegativeBinomialDistribution(k,p);
        // The generator is not given a seed, so each run draws a different sequence.
        randomGen = new JDKRandomGenerator();
    }
    
    /**
     * 
     * @param size Number of items to be generated.
     * @return Array of parameters following the distribution
     */
    public double[] generate(int size){
        double[] arrayGen = new double[size];
        for(int i = 0; i < size; i++){
            // This is inverse-transform sampling: a uniform value from [0, 1) is mapped through
            // the quantile function.
            double NBD = dist.getQuantile(randomGen.nextDouble());
            arrayGen[i] = NBD;
        }
        return arrayGen;
    }

    /**
     * 
     * @return The mean of the distribution.
     */
    public double getMean(){
        // DataInput reads this as the mean number of events per 300 seconds.
        return dist.getMean();
    }
}
