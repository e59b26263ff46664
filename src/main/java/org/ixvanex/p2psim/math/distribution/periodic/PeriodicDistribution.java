/*
 * Produces a constant value, the period, stored after passing through the supplied equation's
 * direct mapping. The modal dialog shows the inverse-mapped period, and its change button's
 * listener replaces the stored period with the direct mapping of the dialog's mean, so later
 * generate and getMean calls return the updated value.
 */
package org.ixvanex.p2psim.math.distribution.periodic;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.ixvanex.p2psim.math.ProcessingEquation;
import org.ixvanex.p2psim.ui.distribution.Distribution;

public class PeriodicDistribution extends Distribution {
    
    private class ConfigurationChangeListener implements ActionListener {
        
        @Override
        public void actionPerformed(ActionEvent e){
            // The dialog holds the unmapped value, so it goes through processDirect again before
            // being stored.
            PeriodicDistribution.this.period = PeriodicDistribution.this.eq.processDirect(dialog.getMean());           
        }
    }

    private double period;
    private Frame frame;
    private PeriodicDistributionDialog dialog;
    private ProcessingEquation eq;

    public PeriodicDistribution(double period, Frame frame, String text, ProcessingEquation eq) {
        this.eq=eq;
        this.frame = frame;
        this.period = this.eq.processDirect(period);
        dialog = new PeriodicDistributionDialog(this.frame, true, this.eq.processInverse(this.period), text);
        dialog.getChangeButton().addActionListener(new ConfigurationChangeListener());
    }

    @Override
    public void configure() {
        dialog.setVisible(true);
    }

    @Override
    public double generate() {
        return this.period;
    }

    @Override
    public double[] generate(int num) {
        // A negative num makes this allocation throw NegativeArraySizeException.
        double[] data = new double[num];
        for(int index = 0; index< num; index++){
            data[index] = this.period;
        }
        return data;
    }

    @Override
    public double getMean() {
        return this.period;
    }
    
}
