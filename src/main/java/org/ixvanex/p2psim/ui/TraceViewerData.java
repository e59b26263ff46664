package org.ixvanex.p2psim.ui;

import java.awt.Color;

/**
 * One data series for a TraceViewer: its name, how it is drawn, its labels, colours and data,
 * and the axis scales derived from the data. A scale has a magnitude, the power of ten of the
 * largest value (at least 1 for counts and values), and a range, the largest value rounded up to
 * that magnitude with one more step when it lies close below it.
 */
public class TraceViewerData {

    public enum Type {
        UNDEFINED, BARS_SINGLE, BARS_MULTIPLE, DISTRIBUTION, DISTRIBUTION_FILL, BAR, TIME_GRAPH, PIE
    }

    /** One bucket of a histogram: how many samples fell into it. */
    public static class DistributionData {
        public int num;
    }

    /** Buckets of a DISTRIBUTION series, which are counted once. */
    private static final int DISTRIBUTION_BUCKETS = 50;
    private static final int DEFAULT_BAR_WIDTH = 20;

    private final Type type;
    private final String name;
    private String xDomain = "";
    private String xUnit = "";
    private String yDomain = "";
    private String yUnit = "";
    private Color color;
    private Color[] colors;
    private String[] names;
    private int[] data;
    private double[] dataY = new double[0];
    private double unitFactor = 1;
    private String[] xAxisValues;
    private int[] xLimits = new int[0];
    private String[] xLimitsStr = new String[0];
    private double dataMagnitude = 1;
    private double dataRange = 1;
    private double distributionDataStart;
    private double distributionDataEnd;
    private int distributionMaxMagnitude = 1;
    private int distributionMaxRange = 1;
    private DistributionData[] distributionData = new DistributionData[0];

    /** Histogram of samples, counted into a fixed number of buckets (DISTRIBUTION). */
    public TraceViewerData(String name, String xDomain, String xUnit, String yDomain, String yUnit,
            double unitFactor, Color color, double[] samples) {
        this(Type.DISTRIBUTION, name, xDomain, xUnit, yDomain, yUnit, color, samples);
        this.unitFactor = unitFactor;
        computeDistributionScale();
        computeDistributionData(DISTRIBUTION_BUCKETS);
    }

    /** Histogram of samples, counted again for the width it is drawn in (DISTRIBUTION_FILL). */
    public TraceViewerData(String name, String xDomain, String xUnit, String yDomain, String yUnit,
            long unitFactor, Color color, double[] samples) {
        this(Type.DISTRIBUTION_FILL, name, xDomain, xUnit, yDomain, yUnit, color, samples);
        this.unitFactor = unitFactor;
        computeDistributionScale();
    }

    /** One bar per value, under the given x axis labels (BAR). */
    public TraceViewerData(String name, String xDomain, String xUnit, String yDomain, String yUnit,
            String[] xAxisValues, Color color, double[] y) {
        this(Type.BAR, name, xDomain, xUnit, yDomain, yUnit, color, y);
        this.xAxisValues = xAxisValues;
        computeDataScale();
    }

    /** A line through the values over time, with marked limits (TIME_GRAPH). */
    public TraceViewerData(String name, String xUnit, String yDomain, String yUnit,
            String[] xAxisValues, int[] xLimits, String[] xLimitsStr, Color color, double[] y) {
        this(Type.TIME_GRAPH, name, "Time", xUnit, yDomain, yUnit, color, y);
        this.xAxisValues = xAxisValues;
        this.xLimits = xLimits;
        this.xLimitsStr = xLimitsStr;
        computeDataScale();
    }

    /** Shares of a whole (PIE). */
    public TraceViewerData(String name, String[] names, Color[] colors, int[] data) {
        this.type = Type.PIE;
        this.name = name;
        this.names = names;
        this.colors = colors;
        this.data = data;
    }

    /** A group of bars, one per value, next to the other groups of its viewer (BARS_SINGLE). */
    public TraceViewerData(String name, String[] names, String xDomain, String xUnit,
            Color[] colors, double[] data) {
        this(Type.BARS_SINGLE, name, xDomain, xUnit, "", "", null, data);
        this.names = names;
        this.colors = colors;
    }

    private TraceViewerData(Type type, String name, String xDomain, String xUnit, String yDomain,
            String yUnit, Color color, double[] values) {
        this.type = type;
        this.name = name;
        this.xDomain = xDomain;
        this.xUnit = xUnit;
        this.yDomain = yDomain;
        this.yUnit = yUnit;
        this.color = color;
        this.dataY = values == null ? new double[0] : values;
    }

    private static double magnitude(double max) {
        double mag = Math.pow(10, Math.floor(Math.log10(max)));
        return (mag >= 1 && !Double.isInfinite(mag)) ? mag : 1;
    }

    private static double range(double max, double mag) {
        double range = Math.ceil(max / mag) * mag;
        if (range - max < mag / 2.0) {
            range += mag;
        }
        return range;
    }

    private void computeDataScale() {
        double max = 0;
        for (double value : dataY) {
            if (value > max && !Double.isInfinite(value)) {
                max = value;
            }
        }
        dataMagnitude = magnitude(max);
        dataRange = range(max, dataMagnitude);
    }

    /**
     * The x axis of a histogram runs from the smallest to the largest finite sample, widened to
     * whole steps of the span's power of ten; a single value gets one step of its own size.
     */
    private void computeDistributionScale() {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double value : dataY) {
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        double span = max - min;
        if (span <= 0) {
            span = Math.abs(max) > 0 ? Math.abs(max) : 1;
        }
        dataMagnitude = Math.pow(10, Math.floor(Math.log10(span)));
        distributionDataStart = Math.floor(min / dataMagnitude) * dataMagnitude;
        distributionDataEnd = Math.ceil(max / dataMagnitude) * dataMagnitude;
        if (distributionDataEnd <= max) {
            distributionDataEnd += dataMagnitude;
        }
    }

    /**
     * Counts the finite samples into the given number of equal buckets between the start and the
     * end of the x axis, and scales the y axis to the fullest bucket.
     */
    public void computeDistributionData(int buckets) {
        buckets = Math.max(buckets, 1);
        distributionData = new DistributionData[buckets];
        for (int index = 0; index < buckets; index++) {
            distributionData[index] = new DistributionData();
        }
        double width = (distributionDataEnd - distributionDataStart) / buckets;
        int max = 0;
        for (double value : dataY) {
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                continue;
            }
            int index = (int) ((value - distributionDataStart) / width);
            DistributionData bucket = distributionData[Math.min(Math.max(index, 0), buckets - 1)];
            bucket.num++;
            max = Math.max(max, bucket.num);
        }
        distributionMaxMagnitude = (int) magnitude(max);
        distributionMaxRange = (int) range(max, distributionMaxMagnitude);
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String[] getNames() {
        return names;
    }

    public Color getColor() {
        return color;
    }

    public Color[] getColors() {
        return colors;
    }

    public int[] getData() {
        return data;
    }

    public double[] getDataY() {
        return dataY;
    }

    public double getDataMagnitude() {
        return dataMagnitude;
    }

    public double getDataRange() {
        return dataRange;
    }

    public int getBarWidth() {
        return DEFAULT_BAR_WIDTH;
    }

    public DistributionData[] getDistributionData() {
        return distributionData;
    }

    public double getDistributionDataStart() {
        return distributionDataStart;
    }

    public double getDistributionDataEnd() {
        return distributionDataEnd;
    }

    public int getDistributionMaxMagnitude() {
        return distributionMaxMagnitude;
    }

    public int getDistributionMaxRange() {
        return distributionMaxRange;
    }

    public double getUnitFactor() {
        return unitFactor;
    }

    public String[] getXAxisValues() {
        return xAxisValues;
    }

    public String getXDomain() {
        return xDomain;
    }

    public String getXUnit() {
        return xUnit;
    }

    public String getYDomain() {
        return yDomain;
    }

    public String getYUnit() {
        return yUnit;
    }

    public int[] getXLimits() {
        return xLimits;
    }

    public String[] getXLimitsStr() {
        return xLimitsStr;
    }
}
