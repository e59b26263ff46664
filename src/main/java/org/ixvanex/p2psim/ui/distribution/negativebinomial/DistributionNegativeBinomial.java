package org.ixvanex.p2psim.ui.distribution.negativebinomial;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataNegativeBinomialDistribution;
import org.ixvanex.p2psim.ui.distribution.Distribution;
import org.ixvanex.p2psim.ui.distribution.DistributionDialog;

/**
 * Negative binomial counts of events per 300 seconds: the failures before the k-th success, each
 * trial succeeding with p. Change in its dialog applies new parameters and shows them in the
 * owner's field.
 */
public class DistributionNegativeBinomial extends Distribution {

    /**
     * Applies the dialog entry when the Change button is pressed. Cancel leaves the parameters
     * untouched.
     */
    private class ConfigurationChangeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Non-numeric text throws here before anything changes.
            int newK = (int) dialog.getFirst();
            double newP = dialog.getSecond();
            DistributionNegativeBinomial.this.dist = new DataNegativeBinomialDistribution(newK, newP);
            DistributionNegativeBinomial.this.k = newK;
            DistributionNegativeBinomial.this.p = newP;
            display.setText(DistributionNegativeBinomial.this.toString());
        }
    }

    private int k;
    private double p;
    private DataNegativeBinomialDistribution dist;
    private final DistributionDialog dialog;
    private final JTextField display;

    public DistributionNegativeBinomial(int k, double p, Frame owner, JTextField display) {
        this.k = k;
        this.p = p;
        this.dist = new DataNegativeBinomialDistribution(k, p);
        this.display = display;
        dialog = new DistributionDialog(owner, "Negative Binomial Distribution Parameters",
                "Successes (k):", k, "Probability (p):", p);
        dialog.getChangeButton().addActionListener(new ConfigurationChangeListener());
    }

    @Override
    public void configure() {
        dialog.setVisible(true);
    }

    @Override
    public double generate() {
        return dist.generate(1)[0];
    }

    @Override
    public double[] generate(int num) {
        return dist.generate(num);
    }

    @Override
    public double getMean() {
        return dist.getMean();
    }

    @Override
    public String toString() {
        return "k = " + k + ", p = " + p;
    }
}
