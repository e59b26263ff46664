/*
 * Stand-in for the jscience negative binomial distribution, which no package registry serves.
 * It has only the members this project calls and hands the work on to commons-math's Pascal
 * distribution: the number of failures before the k-th success, each trial succeeding with p.
 */
package org.jscience.mathematics.statistics;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.PascalDistributionImpl;

public class NegativeBinomialDistribution {

    private final PascalDistributionImpl pascal;

    public NegativeBinomialDistribution(int k, double p) {
        pascal = new PascalDistributionImpl(k, p);
    }

    /** Smallest count whose cumulative probability reaches p. */
    public double getQuantile(double p) {
        try {
            // commons-math gives the largest count whose cumulative probability stays at or
            // below p; the next count is the first to reach it.
            int count = pascal.inverseCumulativeProbability(p);
            return Math.max(0, pascal.cumulativeProbability(count) < p ? count + 1 : count);
        } catch (MathException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public double getMean() {
        return pascal.getNumberOfSuccesses() * (1 - pascal.getProbabilityOfSuccess())
                / pascal.getProbabilityOfSuccess();
    }
}
