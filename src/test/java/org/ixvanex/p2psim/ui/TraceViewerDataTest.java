/*
 * Builds TraceViewerData histograms and labelled value series, then checks the axis each one
 * derives: its magnitude, start and end, how many samples land in buckets, and the scale of the
 * fullest bucket, including for null, empty, constant and all-zero input.
 */
package org.ixvanex.p2psim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class TraceViewerDataTest {

    /**
     * Every histogram here goes through the same constructor with the same labels and colour, so
     * only the samples differ between cases.
     */
    private static TraceViewerData histogram(double[] samples) {
        return new TraceViewerData("h", "x", "s", "y", "n", 1.0, Color.RED, samples);
    }

    /**
     * Totals the bucket counts, which is the number of samples that landed in any bucket.
     */
    private static int counted(TraceViewerData data) {
        int sum = 0;
        for (TraceViewerData.DistributionData bucket : data.getDistributionData()) {
            sum += bucket.num;
        }
        return sum;
    }

    @Test
    public void histogramAxisCoversTheSamplesInWholeSteps() {
        // With a magnitude of 10, samples from 3 to 95 give an axis from 0 to 100, and the
        // infinite sample falls in no bucket, so 4 of the 5 are counted.
        TraceViewerData data = histogram(new double[] {3, 17, 17, 95, Double.POSITIVE_INFINITY});
        assertEquals(10, data.getDataMagnitude(), 0);
        assertEquals(0, data.getDistributionDataStart(), 0);
        assertEquals(100, data.getDistributionDataEnd(), 0);
        assertEquals(4, counted(data));
        // The fullest bucket holds the two 17s, and its scale is asserted as magnitude 1 and range
        // 3.
        assertEquals(1, data.getDistributionMaxMagnitude());
        assertEquals(3, data.getDistributionMaxRange());
    }

    @Test
    public void histogramsOfNoConstantOrZeroSamplesStillHaveAnAxis() {
        // Null, empty, constant large and all-zero samples must each still give a non-empty axis,
        // a positive magnitude and a range at least as large as the bucket magnitude, and the
        // count is 0 for null.
        for (double[] samples : new double[][] {null, {}, {120000, 120000}, {0, 0, 0}}) {
            TraceViewerData data = histogram(samples);
            assertTrue(data.getDistributionDataEnd() > data.getDistributionDataStart());
            assertTrue(data.getDataMagnitude() > 0);
            assertTrue(data.getDistributionMaxMagnitude() >= 1);
            assertTrue(data.getDistributionMaxRange() >= data.getDistributionMaxMagnitude());
            assertEquals(samples == null ? 0 : samples.length, counted(data));
        }
    }

    @Test
    public void valueScaleRoundsUpToTheMagnitudeAndNeverFallsBelowOne() {
        TraceViewerData bars = new TraceViewerData("b", "x", "s", "y", "n", new String[] {"0", "1"},
                Color.RED, new double[] {42, 7});
        // 42 is rounded up to the next multiple of the magnitude 10, giving a range of 50.
        assertEquals(10, bars.getDataMagnitude(), 0);
        assertEquals(50, bars.getDataRange(), 0);
        TraceViewerData zero = new TraceViewerData("t", "s", "y", "n", new String[] {"Start", "End"},
                new int[0], new String[0], Color.RED, new double[] {0, 0});
        // All-zero values still give a magnitude and range of 1, not 0.
        assertEquals(1, zero.getDataMagnitude(), 0);
        assertEquals(1, zero.getDataRange(), 0);
        TraceViewerData small = new TraceViewerData("t", "s", "y", "n", new String[] {"Start", "End"},
                new int[0], new String[0], Color.RED, new double[] {0.2});
        // A value below one still gives a magnitude of 1.
        assertEquals(1, small.getDataMagnitude(), 0);
    }
}
