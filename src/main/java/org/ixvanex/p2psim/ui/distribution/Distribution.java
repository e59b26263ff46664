package org.ixvanex.p2psim.ui.distribution;

/**
 * A distribution the user can configure and draw samples from.
 */
public abstract class Distribution {

    /**
     * Opens the modal dialog that changes the parameters; new values apply from the next sample.
     */
    public abstract void configure();

    public abstract double generate();

    /**
     * @return num independent samples
     */
    public abstract double[] generate(int num);

    /**
     * @return the mean, in the units of the samples
     */
    public abstract double getMean();
}
