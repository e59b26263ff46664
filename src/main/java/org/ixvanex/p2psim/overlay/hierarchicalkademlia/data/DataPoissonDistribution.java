package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.PoissonDistributionImpl;
import org.apache.commons.math.random.JDKRandomGenerator;

/**
 * Generating numbers following a Poisson distribution.
 *
 */
public class DataPoissonDistribution {
    
    /** Mean of the distribution. */
    private double mean;
    /** Distribution. */
    private PoissonDistributionImpl dist;
    /** Random generator. */
    private JDKRandomGenerator randomGen;
    
     
    /**
     * This class generates numbers following a Poisson distribution. 
     * 
     * @param mean The mean of the distribution.
     * 
     * */
    public DataPoissonDistribution(double mean){
        this.mean = mean;
        dist = new PoissonDistributionImpl(mean);
        // The generator is not given a seed, so each run draws a different sequence.
        randomGen = new JDKRandomGenerator();
    } 
    
    /**
     * 
     * @param size Number of items to be generated.
     * @return Array of parameters following Poisson distribution.
     */
    public double[] generate(int size){
        // Each slot is filled by inverse-transform sampling from a uniform value in [0, 1).
        double[] arrayGen = new double[size];
        for(int i = 0; i < size; i++){
            try {
                // If the inversion throws, the slot keeps its default of 0 and generation
                // continues. The library gives the largest count whose cumulative probability
                // stays at or below the draw, so the sample is the count after it.
                double PD = dist.inverseCumulativeProbability(randomGen.nextDouble()) + 1;
                arrayGen[i] = PD;
            } catch (MathException ex) {
                Logger.getLogger(DataPoissonDistribution.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return arrayGen;
    }
    
    /**
     * 
     * @return One parameter following Poisson distribution.
     */
    public double generate(){
        // Starts at 0, so a failed inversion returns 0 rather than throwing.
        double PD = 0;
        try {
            PD = dist.inverseCumulativeProbability(randomGen.nextDouble()) + 1;
        } catch (MathException ex) {
            Logger.getLogger(DataPoissonDistribution.class.getName()).log(Level.SEVERE, null, ex);
        }
        return PD;
    }
    
    /**
     * 
     * @return The mean of the distribution.
     */
    public double getMean(){
        return dist.getMean();
    }
}
