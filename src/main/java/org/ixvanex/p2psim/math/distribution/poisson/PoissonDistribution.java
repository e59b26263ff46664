package org.ixvanex.p2psim.math.distribution.poisson;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.PoissonDistributionImpl;
import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.math.ProcessingEquation;
import org.ixvanex.p2psim.ui.distribution.Distribution;

public class PoissonDistribution extends Distribution{
    
    /**
     * Applies the dialog entry when the Change button is pressed. Cancel leaves mean and dist
     * untouched.
     */
    private class ConfigurationChangeListener implements ActionListener{
        
        @Override
        public void actionPerformed(ActionEvent e){
            // Non-numeric text throws here before either field changes.
            PoissonDistribution.this.mean = PoissonDistribution.this.eq.processDirect(dialog.getMean());
            // The distribution is rebuilt because it captures the mean at construction. Updating
            // mean alone would not affect samples.
            PoissonDistribution.this.dist = new PoissonDistributionImpl(PoissonDistribution.this.mean);
        }
    }
    
    private double mean;
    private Frame frame;
    private PoissonDistributionImpl dist;
    private PoissonDistributionDialog dialog;
    private JDKRandomGenerator randomGen;
    private ProcessingEquation eq;

    public PoissonDistribution(double mean, Frame frame, String text, ProcessingEquation eq) {
        this.eq=eq;
        // The processed mean is the one the distribution uses. The dialog gets it back through
        // processInverse.
        this.mean = this.eq.processDirect(mean);
        this.dist = new PoissonDistributionImpl(this.mean); 
        this.frame = frame;
        //the mean shown on the dialog box is the unprocessed mean
        dialog = new PoissonDistributionDialog(this.frame, true, this.eq.processInverse(this.mean), text);
        dialog.getChangeButton().addActionListener(new ConfigurationChangeListener());
        // Unseeded, so sample sequences differ from run to run.
        randomGen = new JDKRandomGenerator();
    }
    
    @Override
    public void configure(){
        dialog.setVisible(true);
    }

    @Override
    public double[] generate(int num) {
        double[] data = new double[num];
        for(int index=0; index<num; index++){
            try {
                // Inverse transform sampling maps a uniform draw in [0, 1) to an integer count,
                // returned as a double. The library gives the largest count whose cumulative
                // probability stays at or below the draw, so the sample is the count after it.
                data[index] = dist.inverseCumulativeProbability(randomGen.nextDouble()) + 1;
            } catch (MathException ex) {
                // A failed inversion yields 0 for that sample instead of aborting the whole batch.
                data[index] = 0;
            }
        }
        return data;
    }

    @Override
    public double generate() {
        try {
            // Same sampling and fallback to 0 as the batch version, one value per call.
            return dist.inverseCumulativeProbability(randomGen.nextDouble()) + 1;
        } catch (MathException ex) {
            return 0;
        }
    }

    @Override
    public double getMean() {
        // Reports the processed mean held by the distribution, not the value shown in the dialog.
        return dist.getMean();
    }   
}
