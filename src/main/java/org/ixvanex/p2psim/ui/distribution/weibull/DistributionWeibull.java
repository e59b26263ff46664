package org.ixvanex.p2psim.ui.distribution.weibull;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import org.apache.commons.math.distribution.WeibullDistributionImpl;
import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.ui.distribution.Distribution;
import org.ixvanex.p2psim.ui.distribution.DistributionDialog;

/**
 * Weibull distribution given by its scale and shape. Change in its dialog applies new parameters
 * and shows them in the owner's field.
 */
public class DistributionWeibull extends Distribution {

    /**
     * Applies the dialog entry when the Change button is pressed. Cancel leaves the distribution
     * untouched.
     */
    private class ConfigurationChangeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            DistributionWeibull.this.dist = new WeibullDistributionImpl(dialog.getSecond(), dialog.getFirst());
            display.setText(DistributionWeibull.this.toString());
        }
    }

    private WeibullDistributionImpl dist;
    private final JDKRandomGenerator randomGen = new JDKRandomGenerator();
    private final DistributionDialog dialog;
    private final JTextField display;

    public DistributionWeibull(double scale, double shape, Frame owner, JTextField display) {
        // commons-math takes the shape first.
        dist = new WeibullDistributionImpl(shape, scale);
        this.display = display;
        dialog = new DistributionDialog(owner, "Weibull Distribution Parameters", "Scale:", scale,
                "Shape:", shape);
        dialog.getChangeButton().addActionListener(new ConfigurationChangeListener());
    }

    @Override
    public void configure() {
        dialog.setVisible(true);
    }

    /** Inverse transform sampling of a uniform draw. */
    @Override
    public double generate() {
        return dist.inverseCumulativeProbability(randomGen.nextDouble());
    }

    @Override
    public double[] generate(int num) {
        double[] data = new double[num];
        for (int index = 0; index < num; index++) {
            data[index] = generate();
        }
        return data;
    }

    @Override
    public double getMean() {
        return dist.getNumericalMean();
    }

    @Override
    public String toString() {
        return "λ = " + dist.getScale() + ", k = " + dist.getShape();
    }
}
