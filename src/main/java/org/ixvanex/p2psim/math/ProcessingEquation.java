/*
 * Declares a direct and an inverse mapping of a double value.
 */
package org.ixvanex.p2psim.math;

public abstract class ProcessingEquation{
    
    public abstract double processDirect(double val);
    public abstract double processInverse(double val);
}
