/*
 * Samples a negative binomial, a Poisson and a Weibull distribution, and compares the reported
 * mean and the average of large samples with closed-form means.
 */
package org.ixvanex.p2psim.ui.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.apache.commons.math.special.Gamma;
import org.ixvanex.p2psim.math.ProcessingEquation;
import org.ixvanex.p2psim.math.distribution.poisson.PoissonDistribution;
import org.ixvanex.p2psim.ui.distribution.negativebinomial.DistributionNegativeBinomial;
import org.ixvanex.p2psim.ui.distribution.weibull.DistributionWeibull;
import org.junit.Test;

public class DistributionTest {

    /**
     * Divides the sum by the sample count, so an empty array would give NaN.
     */
    private static double average(double[] samples) {
        double sum = 0;
        for (double s : samples) {
            sum += s;
        }
        return sum / samples.length;
    }

    @Test
    public void negativeBinomialCountsFailuresBeforeTheKthSuccess() {
        Distribution nb = new DistributionNegativeBinomial(16, 0.127, null, new JTextField());
        // The mean number of failures before the 16th success is 16 * 0.873 / 0.127, about 110.
        double mean = 16 * (1 - 0.127) / 0.127;
        assertEquals(mean, nb.getMean(), 1e-9);
        double[] samples = nb.generate(20000);
        assertEquals(20000, samples.length);
        // The 2% tolerance is about 2.2 around that mean.
        assertEquals(mean, average(samples), mean * 0.02);
    }

    @Test
    public void poissonSamplesAverageTheirMean() {
        // Identity in both directions, so samples reach the test untransformed.
        ProcessingEquation same = new ProcessingEquation() {
            public double processDirect(double val) {
                return val;
            }

            public double processInverse(double val) {
                return val;
            }
        };
        Distribution poisson = new PoissonDistribution(2.0, null, "Mean:", same);
        double[] samples = poisson.generate(20000);
        for (double s : samples) {
            assertTrue(s >= 0);
        }
        // With 20000 samples, the average must lie within 0.05 of the mean 2.0.
        assertEquals(2.0, average(samples), 0.05);
    }

    @Test
    public void weibullTakesScaleThenShape() {
        // The arguments are scale 169.5385 then shape 0.61511, and the mean is scale * Gamma(1 +
        // 1/shape), about 247.
        Distribution weibull = new DistributionWeibull(169.5385, 0.61511, null, new JTextField());
        double mean = 169.5385 * Math.exp(Gamma.logGamma(1 + 1 / 0.61511));
        assertEquals(mean, weibull.getMean(), 1e-6);
        // The tolerance is wider, at 5%, because a shape below 1 gives a heavy tail.
        assertEquals(mean, average(weibull.generate(50000)), mean * 0.05);
    }
}
