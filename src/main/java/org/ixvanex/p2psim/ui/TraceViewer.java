/*
 * Draws trace charts on a Swing panel, rebuilding the whole picture in paintComponent from the
 * list that addData, removeData and clear maintain. addData fixes the chart type from the first
 * entry it accepts and drops entries of any other type. Each list change requests a repaint.
 * paintComponent fills a framed background, then branches on the type: the two BARS types put
 * every entry into one shared chart, PIE places entries in a grid of cells, and the other types
 * stack one chart per entry in bands under a shared legend row. Two disabled scroll bars take the
 * right and bottom edges, which the frame leaves out.
 */
package org.ixvanex.p2psim.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The state shared between painting and the data methods is the entry list and its fixed type.
 * Colors, hints and pixel margins are read afresh on every paint.
 */
public class TraceViewer extends JPanel {

    /**
     * Colors read by paintComponent: background fill, frame and bar outlines, axis frames, grid
     * lines, all text, and the line and hatch of time-graph limits.
     */
    private Color clBorder = Color.BLACK;
    private Color clBackground = Color.DARK_GRAY;
    private Color clAxes = Color.WHITE;
    private Color clGrid = Color.GRAY;
    private Color clFont = Color.WHITE;
    private Color clLimit = Color.LIGHT_GRAY;

    /**
     * Held as Object because RenderingHints takes its values as plain objects. The text hint is
     * applied at the start of every paint; the shape hint is applied only around pies, time-graph
     * lines and limit hatching.
     */
    private Object textAntialiasing = RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB;
    private Object antialiasing = RenderingHints.VALUE_ANTIALIAS_ON;

    /**
     * Pixel margins around each plot. The left margin holds the Y-axis numbers drawn at x + 13 and
     * the rotated axis name at x + 10; the bottom margin holds the X labels and the X-axis name.
     */
    private int leftBorder = 50;
    private int rightBorder = 25;
    private int topBorder = 10;
    private int bottomBorder = 30;
    /**
     * Height kept for the legend row, which is drawn between 10 and 20 px below the frame top. In
     * BARS_SINGLE and BARS_MULTIPLE it is also taken off the bar area to leave room for group
     * names.
     */
    private int headerBorder = 20;
    /**
     * Horizontal slot for each legend entry: entry i starts headerWidth * i px from the plot's
     * left edge. Its name is clipped to headerWidth - 15 px, after 15 px for the color square and
     * gap.
     */
    private int headerWidth = 130;
    /**
     * pieBorder pads each pie cell on every side; pieSpace is extra room between the pie and its
     * legend in the diameter computation.
     */
    private int pieBorder = 5;
    private int pieSpace = 10;
    /**
     * Fixed bar size and gap, read only by BARS_SINGLE; BARS_MULTIPLE takes its bar width from the
     * first entry.
     */
    private int barWidth = 20;
    private int barSpace = 5;

    /**
     * Entries in display order. They are non-null, share one type and have distinct names, as
     * addData enforces.
     */
    private List<TraceViewerData> dataList;

    private String noDataMessage = "No data to display";

    /**
     * Type of every entry in dataList; it is UNDEFINED until the first accepted addData call sets
     * it.
     */
    private TraceViewerData.Type type;
    
    /**
     * Their sizes are subtracted from the frame in paintComponent, so the charts never draw under
     * them.
     */
    private javax.swing.JScrollBar jScrollBarH;
    private javax.swing.JScrollBar jScrollBarV;

    /**
     * initComponents runs first so the scroll bars exist and are laid out before any paint reads
     * their sizes.
     */
    public TraceViewer() {
        initComponents();
        this.dataList = new ArrayList<>();
        this.type = TraceViewerData.Type.UNDEFINED;
    }
    
    /**
     * Pins the horizontal bar along the bottom and the vertical bar along the right. Each stops 16
     * px short of the shared corner so the two do not overlap.
     */
    private void initComponents() {

        jScrollBarH = new javax.swing.JScrollBar();
        jScrollBarV = new javax.swing.JScrollBar();

        jScrollBarH.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        jScrollBarH.setEnabled(false);
        jScrollBarH.setFocusable(false);

        jScrollBarV.setEnabled(false);
        jScrollBarV.setFocusable(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The horizontal bar grows from 250 px to fill the width, less a 16 px corner gap. The
        // vertical bar follows a stretchable gap, so it hugs the right edge at its preferred
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jScrollBarH, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addGap(16, 16, 16))
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(249, Short.MAX_VALUE)
                    .addComponent(jScrollBarV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Mirror of the horizontal group: a stretchable gap pushes the horizontal bar to the
        // bottom, and the vertical bar fills the height less 16 px.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap(173, Short.MAX_VALUE)
                    .addComponent(jScrollBarH, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jScrollBarV, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                    .addGap(16, 16, 16))
        );
    }

    /**
     * Rebuilds the whole view on every call. An empty list shows only a centered message. If the
     * first entry is of a BARS type, one shared chart is drawn and the method returns. Otherwise
     * each entry is drawn by the branch that matches its own type.
     */
    @Override
    protected void paintComponent(Graphics g) {

        // Swing paints with a Graphics2D, and the clip, rotation and rendering-hint calls below
        // need that type.
        Graphics2D g2d = (Graphics2D) g;
        // Swing's own clip, restored after each clipped legend name.
        Shape clip = g2d.getClip();

        FontMetrics fm = g2d.getFontMetrics();

        // Text anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasing);

        // Border
        Rectangle rectBorder = new Rectangle(0, 0, this.getWidth() - this.jScrollBarV.getWidth() - 1, this.getHeight() - this.jScrollBarH.getHeight() - 1);
        // The frame leaves out the scroll bar strips and is one pixel smaller than the area left.
        // drawRect's outline reaches one pixel past width and height, so the border still fits
        // inside the panel.
        g2d.setColor(clBackground);
        g2d.fillRect(rectBorder.x, rectBorder.y, rectBorder.width, rectBorder.height);
        g2d.setColor(clBorder);
        g2d.drawRect(rectBorder.x, rectBorder.y, rectBorder.width, rectBorder.height);

        // No data present
        if (0 == this.dataList.size()) {
            // Centered horizontally by subtracting half the message's pixel width; the baseline
            // sits at mid-height.
            g2d.setColor(clFont);
            g2d.drawString(noDataMessage, rectBorder.x + rectBorder.width / 2 - fm.stringWidth(noDataMessage) / 2, rectBorder.y + rectBorder.height / 2);
            return;
        }

        // Define dimensions if PIE type
        int cols = (int) Math.ceil(Math.sqrt(this.dataList.size()));
        // Cell grid used only by PIE. cols is the ceiling of the square root of the count, and
        // rows drops by one when cols * (cols - 1) cells are enough. For 5 entries, cols is 3 and
        // 6 >= 5 gives 2 rows. For 7 entries, 6 < 7 gives 3 rows. For 1 entry, 0 < 1 gives 1 row.
        int rows;
        if (cols * (cols - 1) >= this.dataList.size()) {
            rows = cols - 1;
        } else {
            rows = cols;
        }

        // BARS groups type special case
        if (this.dataList.size() > 0) {
            // Special case of group BAR data
            if (this.dataList.get(0).getType() == TraceViewerData.Type.BARS_SINGLE) {
                // Get max value
                double max = 0;
                // Colors and legend names come from the first entry and are indexed by bar
                // position. They need at least as many elements as the longest data array.
                Color[] colors = this.dataList.get(0).getColors();
                String[] names = this.dataList.get(0).getNames();
                // One maximum over every value of every entry sets a single Y scale. It starts at
                // 0, so data with no positive values leaves max at 0.
                for (int gIndex = 0; gIndex < this.dataList.size(); gIndex++) {
                    double[] data = this.dataList.get(gIndex).getDataY();
                    for (int index = 0; index < data.length; index++) {
                        if (max < data[index]) {
                            max = data[index];
                        }
                    }
                }
                // Get magnitude from max value
                int mag = (int) Math.pow(10, Math.floor(Math.log10(max)));
                // Magnitude is the power of ten at or below max, truncated to int. For max 0,
                // log10 gives -Infinity and the power is 0. For max below 1, the fraction
                // truncates to 0. Both cases become 1 here, which also keeps range / mag from
                // dividing by zero.
                if (mag == 0) {
                    mag = 1;
                }
                // Get real range. using ceil
                int range = (int) (Math.ceil(max / mag) * mag);
                // Range is max rounded up to a multiple of mag, then raised one more step when
                // less than half a step of headroom is left. For max 37.2: mag is 10 and range 40;
                // 40 - 37.2 = 2.8 < 5, so range becomes 50, giving 5 divisions. For max 0: range 0
                // is raised to 1.
                if (range - max < mag / 2.0) { // almost there, better add more
                    range += mag;
                }
                // number of divisions in the order of magnitude (always the same)
                int numOrder = range / mag;
                // Compute origin X and Y, width and height
                int gX = rectBorder.x + this.leftBorder;
                // Plot rectangle: inset by the side margins, and pushed down by the top margin
                // plus the legend row.
                int gY = rectBorder.y + this.topBorder + this.headerBorder;
                int gW = rectBorder.width - this.leftBorder - this.rightBorder;
                int gH = rectBorder.height - this.topBorder - this.bottomBorder - this.headerBorder;
                // Render headers
                for (int index = 0; index < this.dataList.get(0).getDataY().length; index++) {
                    // One legend square per bar position of the first entry, outlined in black and
                    // spaced headerWidth apart.
                    g2d.setColor(colors[index]);
                    g2d.fillRect(gX + (this.headerWidth * index), rectBorder.y + 10, 10, 10);
                    g2d.setColor(Color.BLACK);
                    g2d.drawRect(gX + (this.headerWidth * index), rectBorder.y + 10, 10, 10);
                    // Clips each legend name to its headerWidth slot so a long name cannot run
                    // into the next legend entry. setClip(clip) then restores Swing's clip.
                    g2d.setClip(gX + (this.headerWidth * index) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                    g2d.setColor(clFont);
                    g2d.drawString(names[index], gX + (this.headerWidth * index) + 15, rectBorder.y + 20);
                    g2d.setClip(clip);
                }
                // Show graphs area without graphs
                int gAY = gY;
                // Bars stand in the plot height minus headerBorder, leaving a strip at the bottom
                // for group names. gAW gives each entry an equal slot across the plot width.
                int gAH = gH - this.headerBorder;
                int gAW = gW / this.dataList.size(); // Use all the available space
                // Only the inner grid lines, 1 to numOrder - 1. Labels count down from range at
                // the top: with range 50 and mag 10 they read 40, 30, 20, 10. The range and 0
                // labels follow the loop.
                for (int index = 1; index < numOrder; index++) {
                    int gGY = gAY + (index * gAH / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gX + 1, gGY, gX + gW - 1, gGY);
                    g2d.setColor(clFont);
                    g2d.drawString(String.valueOf(range - (index * mag)), rectBorder.x + 13, gGY + 4);
                }
                // Show heading and bottom values
                g2d.drawString(String.valueOf(range), rectBorder.x + 13, gAY + 4);
                g2d.drawString(String.valueOf(0), rectBorder.x + 13, gAY + gAH + 2);
                // Show axes names
                String xAxisName = this.dataList.get(0).getXDomain() + " (" + this.dataList.get(0).getXUnit() + ")";
                // X-axis name taken from the first entry, centered 20 px below the plot frame.
                g2d.drawString(xAxisName, gX + gW / 2 - fm.stringWidth(xAxisName) / 2, gY + gH + 20);
                // For every graph group...
                for (int gIndex = 0; gIndex < this.dataList.size(); gIndex++) {
                    TraceViewerData traceData = this.dataList.get(gIndex);
                    double[] data = traceData.getDataY();
                    // Start of the slot for this group. Multiplying before dividing spreads the
                    // rounding: 3 entries over 300 px start at 0, 100 and 200.
                    int gAX = gX + (gW * gIndex / this.dataList.size());
                    // width of a set of bars
                    int gBW = data.length * this.barWidth + (data.length - 1) * this.barSpace;
                    // The bar set is centered in its slot. Three bars of 20 px with 5 px gaps
                    // measure 3 * 20 + 2 * 5 = 70 px, so the first bar starts 35 px left of the
                    // slot center.
                    int gBX = gAX + gAW / 2 - gBW / 2; // to center in the middle, first bar position
                    // For every bar
                    for (int index = 0; index < data.length; index++) {
                        // Compute bar H, X and Y
                        int gBH = (int) (data[index] * gAH / range);
                        // Bar height is value * gAH / range, truncated; with gAH 200 and range 50,
                        // a value of 25 gives 100 px. Each bar grows up from one pixel above the
                        // baseline, and its two-decimal label sits 4 px above its top.
                        String value = String.format("%.2f", data[index]);
                        g2d.setColor(colors[index]);
                        g2d.fillRect(gBX, gAY + gAH - gBH - 1, this.barWidth, gBH);
                        g2d.setColor(clBorder);
                        g2d.drawRect(gBX, gAY + gAH - gBH - 1, this.barWidth, gBH);
                        g2d.setColor(clFont);
                        g2d.drawString(value, gBX + this.barWidth / 2 - fm.stringWidth(value) / 2, gAY + gAH - gBH - 4);
                        // Next bar position X
                        gBX += this.barWidth + this.barSpace;
                    }
                    // Show bar name
                    g2d.drawString(traceData.getName(), gAX + gAW / 2 - fm.stringWidth(traceData.getName()) / 2, gAY + gAH + 14);
                }
                // Draw graph area & X axis
                g2d.setColor(clAxes);
                // The frame and the baseline under the bar area are drawn last, so they lie over
                // grid lines and bar edges.
                g2d.drawRect(gX, gY, gW, gH);
                g2d.drawLine(gX, gAY + gAH, gX + gW, gAY + gAH);
                return;
            } else if (this.dataList.get(0).getType() == TraceViewerData.Type.BARS_MULTIPLE) {
                // Get max value
                double max = 0;
                // BARS_MULTIPLE uses the same max, magnitude and range rules as BARS_SINGLE, so
                // every strip shares one Y scale.
                Color[] colors = this.dataList.get(0).getColors();
                String[] names = this.dataList.get(0).getNames();
                for (int gIndex = 0; gIndex < this.dataList.size(); gIndex++) {
                    double[] data = this.dataList.get(gIndex).getDataY();
                    for (int index = 0; index < data.length; index++) {
                        if (max < data[index]) {
                            max = data[index];
                        }
                    }
                }
                // Get magnitude from max value
                int mag = (int) Math.pow(10, Math.floor(Math.log10(max)));
                if (mag == 0) {
                    mag = 1;
                }
                // Get real range. using ceil
                int range = (int) (Math.ceil(max / mag) * mag);
                if (range - max < mag / 2.0) { // almost there, better add more
                    range += mag;
                }
                // number of divisions in the order of magnitude (always the same)
                int numOrder = range / mag;
                // Bar width given by the data
                int gBW = this.dataList.get(0).getBarWidth();
                // numData is the first entry's value count and sets how many strips are stacked.
                // Every entry needs at least that many values, and the colors and names need that
                // many elements.
                int numData = this.dataList.get(0).getDataY().length;
                // Compute origin X and Y, width and height
                int gX = rectBorder.x + this.leftBorder;
                int gY = rectBorder.y + this.topBorder + this.headerBorder;
                int gW = rectBorder.width - this.leftBorder - this.rightBorder;
                int gH = rectBorder.height - this.topBorder - this.bottomBorder - this.headerBorder;
                // Render headers
                for (int index = 0; index < numData; index++) {
                    // One legend entry per value position, colored like the bars in that
                    // position's strip.
                    g2d.setColor(colors[index]);
                    g2d.fillRect(gX + (this.headerWidth * index), rectBorder.y + 10, 10, 10);
                    g2d.setColor(Color.BLACK);
                    g2d.drawRect(gX + (this.headerWidth * index), rectBorder.y + 10, 10, 10);
                    g2d.setClip(gX + (this.headerWidth * index) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                    g2d.setColor(clFont);
                    g2d.drawString(names[index], gX + (this.headerWidth * index) + 15, rectBorder.y + 20);
                    g2d.setClip(clip);
                }
                // Show graphs axes names
                String xAxisName = this.dataList.get(0).getXDomain() + " (" + this.dataList.get(0).getXUnit() + ")";
                g2d.setColor(clFont);
                g2d.drawString(xAxisName, gX + gW / 2 - fm.stringWidth(xAxisName) / 2, gY + gH + 20);
                // For each data type (bar type)
                for (int index = 0; index < numData; index++) {
                    // Value position index gets strip index * gH / numData down the plot, with
                    // headerBorder removed at its bottom for group names. For gH 400 and numData
                    // 4, strips start 0, 100, 200 and 300 px down, and bars stand in 80 px.
                    int gAX = gX;
                    int gAY = gY + (index * gH / numData);
                    int gAW = gW;
                    int gAH = (gH / numData) - this.headerBorder;
                    // First draw graphs without values or bars
                    // Draw graph area
                    for (int gIndex = 1; gIndex < numOrder; gIndex++) {
                        int gGY = gAY + (gIndex * gAH / numOrder);
                        g2d.setColor(this.clGrid);
                        g2d.drawLine(gAX + 1, gGY, gAX + gW - 1, gGY);
                        g2d.setColor(clFont);
                        g2d.drawString(String.valueOf(range - (gIndex * mag)), rectBorder.x + 13, gGY + 4);
                    }
                    // Show heading and bottom values for the complete rectangle (all graphs)
                    g2d.drawString(String.valueOf(range), rectBorder.x + 13, gAY + 4);
                    // Each strip repeats the range and 0 labels at its own top and baseline.
                    g2d.drawString(String.valueOf(0), rectBorder.x + 13, gAY + gAH + 2);
                    // Draw X axis
                    g2d.setColor(clAxes);
                    g2d.drawLine(gAX, gAY + gAH, gAX + gAW, gAY + gAH);
                    // Draw separation lines
                    if (index != numData - 1) {
                        // A separator line under the name row of every strip except the last,
                        // whose bottom edge is the outer frame.
                        g2d.drawLine(gAX, gAY + gAH + this.headerBorder, gAX + gAW, gAY + gAH + this.headerBorder);
                    }
                    // For every graph group...
                    for (int gIndex = 0; gIndex < this.dataList.size(); gIndex++) {
                        TraceViewerData traceData = this.dataList.get(gIndex);
                        double[] data = traceData.getDataY();
                        // The bar for entry gIndex is centered at (gIndex + 0.5) of an equal slot.
                        // With 4 entries over 400 px, the centers fall at 50, 150, 250 and 350 px.
                        int gBX = (int) (gAX + ((gIndex + 0.5) * gAW / this.dataList.size()) - gBW / 2); // to center in the middle
                        // Draw the bar (only use one data)
                        // Compute bar H, X and Y
                        int gBH = (int) (data[index] * gAH / range);
                        // Zero prints as "0"; other values get one decimal. Each strip draws only
                        // the value at position index from each entry.
                        String value = (0.0 == data[index]) ? "0" : String.format("%.1f", data[index]);
                        g2d.setColor(colors[index]);
                        g2d.fillRect(gBX, gAY + gAH - gBH - 1, gBW, gBH);
                        g2d.setColor(clBorder);
                        g2d.drawRect(gBX, gAY + gAH - gBH - 1, gBW, gBH);
                        g2d.setColor(clFont);
                        g2d.drawString(value, gBX + gBW / 2 - fm.stringWidth(value) / 2, gAY + gAH - gBH - 4);
                        // Show bar name
                        g2d.drawString(traceData.getName(), gBX + gBW / 2 - fm.stringWidth(traceData.getName()) / 2, gAY + gAH + 14);
                    }
                }
                // Draw the outer graph area
                g2d.setColor(clAxes);
                // Outer frame around all strips, drawn after their contents.
                g2d.drawRect(gX, gY, gW, gH);
                return;
            }
        }

        // Show graph data for every graph group...
        for (int gIndex = 0; gIndex < this.dataList.size(); gIndex++) {
            TraceViewerData traceData = this.dataList.get(gIndex);
            // The branches below are separate ifs on each entry's own type. Because addData keeps
            // one type per list, only one branch runs.
            Color color = traceData.getColor();
            // DISTRIBUTION case
            if (traceData.getType() == TraceViewerData.Type.DISTRIBUTION) {
                // Each entry gets an equal band below the legend row: band gIndex starts gIndex *
                // (height - headerBorder) / count down. A 600 px frame with 3 entries splits 580
                // px into bands 193 px tall.
                int gX = rectBorder.x;
                int gY = rectBorder.y + this.headerBorder + (gIndex * (rectBorder.height - this.headerBorder) / this.dataList.size());
                int gW = rectBorder.width;
                int gH = (rectBorder.height - this.headerBorder) / this.dataList.size();
                // Compute origin X and Y, width and height
                int gAX = gX + this.leftBorder;
                // Plot area inside the band, inset by the four margins.
                int gAY = gY + this.topBorder;
                int gAW = gW - this.leftBorder - this.rightBorder;
                int gAH = gH - this.topBorder - this.bottomBorder;
                // Draw header
                g2d.setColor(color);
                // The legend slot follows the entry index along the top row of the frame, with the
                // name clipped to its slot.
                g2d.fillRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setColor(Color.BLACK);
                g2d.drawRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setClip(gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                g2d.setColor(clFont);
                g2d.drawString(traceData.getName(), gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 20);
                g2d.setClip(clip);
                // Get main points data
                double start = traceData.getDistributionDataStart();
                // Reads the distribution values as already stored in the entry. Unlike
                // DISTRIBUTION_FILL, this branch does not recompute them first.
                double end = traceData.getDistributionDataEnd();
                double mag = traceData.getDataMagnitude();
                int dMag = traceData.getDistributionMaxMagnitude();
                int dRange = traceData.getDistributionMaxRange();
                TraceViewerData.DistributionData[] data = traceData.getDistributionData();
                // Draw graph area
                int numOrder = (int) ((end - start) / mag);
                // X grid: numOrder is the truncated number of magnitude steps from start to end.
                // Start 0, end 500 and mag 100 give 5 sections and inner lines at 100 to 400, each
                // label divided by the unit factor.
                for (int index = 1; index < numOrder; index++) {
                    double value = (start + index * mag) / traceData.getUnitFactor();
                    int gGX = gAX + (index * (gAW - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gGX, gAY + 1, gGX, gAY + gAH - 1);
                    g2d.setColor(clFont);
                    // The %10.2f label is padded to ten characters and centered on its line using
                    // the padded width, leading spaces included.
                    g2d.drawString(String.format("%10.2f", value), gGX - fm.stringWidth(String.format("%10.2f", value)) / 2, gAY + gAH + 10);
                }
                // Show start and end values
                g2d.drawString(String.format("%10.2f", start / traceData.getUnitFactor()), gAX - fm.stringWidth(String.format("%10.2f", start / traceData.getUnitFactor())) / 2, gAY + gAH + 10);
                // Start and end labels are centered on the left and right frame edges.
                g2d.drawString(String.format("%10.2f", end / traceData.getUnitFactor()), gAX + gAW - fm.stringWidth(String.format("%10.2f", end / traceData.getUnitFactor())) / 2, gAY + gAH + 10);
                // Show axes names
                String xAxisName = traceData.getXDomain() + " (" + traceData.getXUnit() + ")";
                g2d.drawString(xAxisName, gAX + gAW / 2 - fm.stringWidth(xAxisName) / 2, gAY + gAH + 20);
                // Y grid reuses numOrder: dRange / dMag whole sections, labeled downward from
                // dRange. dMag must not be 0 for this division.
                numOrder = dRange / dMag;
                for (int index = 1; index < numOrder; index++) {
                    int gGY = gAY + (index * (gAH - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gAX + 1, gGY, gAX + gAW - 1, gGY);
                    g2d.setColor(clFont);
                    g2d.drawString(String.valueOf(dRange - (index * dMag)), gX + 13, gGY + 4);
                }
                // Show heading and bottom values
                g2d.drawString(String.valueOf(dRange), gX + 13, gAY + 4);
                g2d.drawString(String.valueOf(0), gX + 13, gAY + gAH + 2);
                // Vertical axis name. rotated
                String yAxisName = traceData.getYDomain() + " (" + traceData.getYUnit() + ")";
                // Rotating by -90 degrees maps a drawn point (x, y) to the screen point (y, -x).
                // So y = gX + 10 puts the text 10 px into the band. x = -(gAY + gAH/2 + width/2)
                // starts it below the plot's vertical center, reading upward and centered. The
                // opposite rotation restores the transform.
                g2d.rotate(-Math.PI / 2.0);
                g2d.drawString(yAxisName, -gAY - gAH / 2 - fm.stringWidth(yAxisName) / 2, gX + 10);
                g2d.rotate(Math.PI / 2.0);
                // Draw the graph points!
                int gBW = (gAW - 2) / data.length - 2; // bar width
                // For every bar
                for (int index = 0; index < data.length; index++) {
                    // Compute bar H, X and Y
                    int gBX = gAX + 1 + (index * (gAW - 2) / data.length);
                    // Each bin gets a slot of (gAW - 2) / count px, starting 1 px inside the
                    // frame. Its height is the bin count times (gAH - 2) / dRange in integer math.
                    // The bar starts 2 px into its slot and is 2 px narrower than it, leaving gaps
                    // between bins.
                    int gBH = data[index].num * (gAH - 2) / dRange;
                    g2d.setColor(color);
                    g2d.fillRect(gBX + 2, gAY + gAH - gBH - 1, gBW, gBH);
                    g2d.setColor(clBorder);
                    g2d.drawRect(gBX + 2, gAY + gAH - gBH - 1, gBW, gBH);
                }
                // Frame drawn last, over the bars.
                g2d.setColor(clAxes);
                g2d.drawRect(gAX, gAY, gAW, gAH);
            }
            // DISTRIBUTION_FILL case
            if (traceData.getType() == TraceViewerData.Type.DISTRIBUTION_FILL) {
                // Same band, plot-area and legend layout as DISTRIBUTION.
                int gX = rectBorder.x;
                int gY = rectBorder.y + this.headerBorder + (gIndex * (rectBorder.height - this.headerBorder) / this.dataList.size());
                int gW = rectBorder.width;
                int gH = (rectBorder.height - this.headerBorder) / this.dataList.size();
                // Compute origin X and Y, width and height
                int gAX = gX + this.leftBorder;
                int gAY = gY + this.topBorder;
                int gAW = gW - this.leftBorder - this.rightBorder;
                int gAH = gH - this.topBorder - this.bottomBorder;
                // Draw header
                g2d.setColor(color);
                g2d.fillRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setColor(Color.BLACK);
                g2d.drawRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setClip(gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                g2d.setColor(clFont);
                g2d.drawString(traceData.getName(), gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 20);
                g2d.setClip(clip);
                // Get main points data
                traceData.computeDistributionData(gAW - 2);
                // computeDistributionData has just been called with the inner plot width gAW - 2.
                // The start, end, magnitude and bins read here therefore match the current width
                // on every paint.
                double start = traceData.getDistributionDataStart();
                double end = traceData.getDistributionDataEnd();
                double mag = traceData.getDataMagnitude();
                int dMag = traceData.getDistributionMaxMagnitude();
                int dRange = traceData.getDistributionMaxRange();
                TraceViewerData.DistributionData[] data = traceData.getDistributionData();
                // Draw graph area
                int numOrder = (int) ((end - start) / mag);
                for (int index = 1; index < numOrder; index++) {
                    double value = (start + index * mag) / traceData.getUnitFactor();
                    int gGX = gAX + (index * (gAW - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gGX, gAY + 1, gGX, gAY + gAH - 1);
                    g2d.setColor(clFont);
                    g2d.drawString(String.format("%10.2f", value), gGX - fm.stringWidth(String.format("%10.2f", value)) / 2, gAY + gAH + 10);
                }
                // Show start and end values
                g2d.drawString(String.format("%10.2f", start / traceData.getUnitFactor()), gAX - fm.stringWidth(String.format("%10.2f", start / traceData.getUnitFactor())) / 2, gAY + gAH + 10);
                g2d.drawString(String.format("%10.2f", end / traceData.getUnitFactor()), gAX + gAW - fm.stringWidth(String.format("%10.2f", end / traceData.getUnitFactor())) / 2, gAY + gAH + 10);
                // Show axes names
                String xAxisName = traceData.getXDomain() + " (" + traceData.getXUnit() + ")";
                g2d.drawString(xAxisName, gAX + gAW / 2 - fm.stringWidth(xAxisName) / 2, gAY + gAH + 20);
                numOrder = dRange / dMag;
                for (int index = 1; index < numOrder; index++) {
                    int gGY = gAY + (index * (gAH - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gAX + 1, gGY, gAX + gAW - 1, gGY);
                    g2d.setColor(clFont);
                    g2d.drawString(String.valueOf(dRange - (index * dMag)), gX + 13, gGY + 4);
                }
                // Show heading and bottom values
                g2d.drawString(String.valueOf(dRange), gX + 13, gAY + 4);
                g2d.drawString(String.valueOf(0), gX + 13, gAY + gAH + 2);
                // Vertical axis name. rotated
                String yAxisName = traceData.getYDomain() + " (" + traceData.getYUnit() + ")";
                g2d.rotate(-Math.PI / 2.0);
                g2d.drawString(yAxisName, -gAY - gAH / 2 - fm.stringWidth(yAxisName) / 2, gX + 10);
                g2d.rotate(Math.PI / 2.0);
                // Draw the graph points!
                // For every point, a vertical line
                for (int index = 0; index < data.length; index++) {
                    // Compute line H and X
                    int gBX = gAX + 1 + (index * (gAW - 2) / data.length);
                    // One vertical line per bin instead of a bar, from the baseline up to the
                    // scaled count, using the same (gAW - 2) / count spacing as DISTRIBUTION.
                    int gBH = data[index].num * (gAH - 2) / dRange;
                    g2d.setColor(color);
                    g2d.drawLine(gBX, gAY + gAH - gBH - 1, gBX, gAY + gAH - 1);
                }
                g2d.setColor(clAxes);
                g2d.drawRect(gAX, gAY, gAW, gAH);
            }
            // BAR case
            if (traceData.getType() == TraceViewerData.Type.BAR) {
                // Same band, plot-area and legend layout as the distribution branches.
                int gX = rectBorder.x;
                int gY = rectBorder.y + this.headerBorder + (gIndex * (rectBorder.height - this.headerBorder) / this.dataList.size());
                int gW = rectBorder.width;
                int gH = (rectBorder.height - this.headerBorder) / this.dataList.size();
                // Compute origin X and Y, width and height
                int gAX = gX + this.leftBorder;
                int gAY = gY + this.topBorder;
                int gAW = gW - this.leftBorder - this.rightBorder;
                int gAH = gH - this.topBorder - this.bottomBorder;
                // Draw header
                g2d.setColor(color);
                g2d.fillRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setColor(Color.BLACK);
                g2d.drawRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setClip(gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                g2d.setColor(clFont);
                g2d.drawString(traceData.getName(), gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 20);
                g2d.setClip(clip);
                // Get main points data
                int bMag = (int) traceData.getDataMagnitude();
                // Magnitude and range come from the entry and are truncated to int. They set both
                // the Y grid and the bar scaling; bMag must not be 0.
                int bRange = (int) traceData.getDataRange();
                double[] data = traceData.getDataY();
                // The X labels mark section boundaries, so n labels make n - 1 sections. With a
                // single label the loop draws no lines, and that label is drawn at both ends.
                String[] xAxis = traceData.getXAxisValues();
                // Draw graph area
                int numOrder = xAxis.length - 1; // axis values
                for (int index = 1; index < numOrder; index++) {
                    int gGX = gAX + (index * (gAW - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gGX, gAY + 1, gGX, gAY + gAH - 1);
                    g2d.setColor(clFont);
                    // write the axis value
                    g2d.drawString(xAxis[index], gGX - fm.stringWidth(xAxis[index]) / 2, gAY + gAH + 10);
                }
                // Add initial and final X axis values
                g2d.drawString(xAxis[0], gAX - fm.stringWidth(xAxis[0]) / 2, gAY + gAH + 10);
                g2d.drawString(xAxis[numOrder], gAX + gAW - fm.stringWidth(xAxis[numOrder]) / 2, gAY + gAH + 10);
                // Proceed in the same way with the Y axis
                numOrder = bRange / bMag;
                // The Y axis follows the same rule: bRange / bMag sections, labeled downward from
                // bRange.
                for (int index = 1; index < numOrder; index++) {
                    int gGY = gAY + (index * (gAH - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gAX + 1, gGY, gAX + gAW - 1, gGY);
                    g2d.setColor(clFont);
                    g2d.drawString(String.valueOf(bRange - (index * bMag)), gX + 13, gGY + 4);
                }
                // Show bottom and heading values
                g2d.drawString(String.valueOf(bRange), gX + 13, gAY + 4);
                g2d.drawString(String.valueOf(0), gX + 13, gAY + gAH + 2);
                // Show axes names
                String xAxisName = traceData.getXDomain() + " (" + traceData.getXUnit() + ")";
                g2d.drawString(xAxisName, gAX + gAW / 2 - fm.stringWidth(xAxisName) / 2, gAY + gAH + 20);
                String yAxisName = traceData.getYDomain() + " (" + traceData.getYUnit() + ")";
                g2d.rotate(-Math.PI / 2.0);
                g2d.drawString(yAxisName, -gAY - gAH / 2 - fm.stringWidth(yAxisName) / 2, gX + 10);
                g2d.rotate(Math.PI / 2.0);
                // Draw the graph points!
                int gBW = (gAW - 2) / data.length - 1; // bar width
                // For every bar
                for (int index = 0; index < data.length; index++) {
                    // Compute bar H, X and Y
                    int gBX = gAX + 1 + (index * (gAW - 2) / data.length);
                    // Bars fill slots of (gAW - 2) / count px, less one pixel. For gAW 402 and 10
                    // values, slots are 40 px and bars 39 px, each starting 1 px into its slot.
                    // Height is value * (gAH - 2) / bRange, truncated.
                    int gBH = (int) (data[index] * (gAH - 2) / bRange);
                    g2d.setColor(color);
                    g2d.fillRect(gBX + 1, gAY + gAH - gBH - 1, gBW, gBH);
                    g2d.setColor(clBorder);
                    g2d.drawRect(gBX + 1, gAY + gAH - gBH - 1, gBW, gBH);
                }
                g2d.setColor(clAxes);
                g2d.drawRect(gAX, gAY, gAW, gAH);
            }
            // TIME_GRAPH case
            if (traceData.getType() == TraceViewerData.Type.TIME_GRAPH) {
                // Same band, plot-area and legend layout as the other per-entry types.
                int gX = rectBorder.x;
                int gY = rectBorder.y + this.headerBorder + (gIndex * (rectBorder.height - this.headerBorder) / this.dataList.size());
                int gW = rectBorder.width;
                int gH = (rectBorder.height - this.headerBorder) / this.dataList.size();
                // Compute origin X and Y, width and height
                int gAX = gX + this.leftBorder;
                int gAY = gY + this.topBorder;
                int gAW = gW - this.leftBorder - this.rightBorder;
                int gAH = gH - this.topBorder - this.bottomBorder;
                // Draw header
                g2d.setColor(color);
                g2d.fillRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setColor(Color.BLACK);
                g2d.drawRect(gAX + (this.headerWidth * gIndex), rectBorder.y + 10, 10, 10);
                g2d.setClip(gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 5, this.headerWidth - 15, 20);
                g2d.setColor(clFont);
                g2d.drawString(traceData.getName(), gAX + (this.headerWidth * gIndex) + 15, rectBorder.y + 20);
                g2d.setClip(clip);
                // Get main points data
                int gMag = (int) traceData.getDataMagnitude();
                // Truncated to int as in BAR. gMag must not be 0 for the Y grid division below.
                int gRange = (int) traceData.getDataRange();
                double[] data = traceData.getDataY();
                String[] xAxis = traceData.getXAxisValues();
                // Draw graph area
                int numOrder = xAxis.length - 1; // axis values
                for (int index = 1; index < numOrder; index++) {
                    int gGX = gAX + (index * (gAW - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gGX, gAY + 1, gGX, gAY + gAH - 1);
                    g2d.setColor(clFont);
                    // write the axis value
                    g2d.drawString(xAxis[index], gGX - fm.stringWidth(xAxis[index]) / 2, gAY + gAH + 10);
                }
                // Add initial and final X axis values
                g2d.drawString(xAxis[0], gAX - fm.stringWidth(xAxis[0]) / 2, gAY + gAH + 10);
                g2d.drawString(xAxis[numOrder], gAX + gAW - fm.stringWidth(xAxis[numOrder]) / 2, gAY + gAH + 10);
                // Show axes names
                String xAxisName = traceData.getXDomain() + " (" + traceData.getXUnit() + ")";
                g2d.drawString(xAxisName, gAX + gAW / 2 - fm.stringWidth(xAxisName) / 2, gAY + gAH + 20);
                // Proceed in the same way with the Y axis
                numOrder = gRange / gMag;
                for (int index = 1; index < numOrder; index++) {
                    int gGY = gAY + (index * (gAH - 2) / numOrder);
                    g2d.setColor(this.clGrid);
                    g2d.drawLine(gAX + 1, gGY, gAX + gAW - 1, gGY);
                    g2d.setColor(clFont);
                    g2d.drawString(String.valueOf(gRange - (index * gMag)), gX + 13, gGY + 4);
                }
                // Show bottom and heading values
                g2d.drawString(String.valueOf(gRange), gX + 13, gAY + 4);
                g2d.drawString(String.valueOf(0), gX + 13, gAY + gAH + 2);
                // Show axes names
                String yAxisName = traceData.getYDomain() + " (" + traceData.getYUnit() + ")";
                g2d.rotate(-Math.PI / 2.0);
                g2d.drawString(yAxisName, -gAY - gAH / 2 - fm.stringWidth(yAxisName) / 2, gX + 10);
                g2d.rotate(Math.PI / 2.0);
                // Draw limits
                int[] limits = traceData.getXLimits();
                // Limits are sample indices, each paired with a label in limitsStr at the same
                // position.
                String[] limitsStr = traceData.getXLimitsStr();
                for (int index = 0; index < limits.length; index++) {
                    // The limit line sits at the start of sample limit + 1, using the data
                    // spacing. A line within 5 px of the right frame edge is not drawn, and
                    // neither is its label.
                    int gLX = gAX + 1 + ((limits[index] + 1) * (gAW - 2) / data.length);
                    if (gLX < gAX + gAW - 5) {
                        // Draw extreme
                        g2d.setColor(this.clLimit);
                        // Clipping to a 5 px strip right of the line trims the diagonal hatch
                        // strokes so they stay inside that strip.
                        g2d.setClip(gLX, gAY + 1, 5, gAH - 2);
                        g2d.drawLine(gLX, gAY + 2, gLX, gAY + gAH - 2);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antialiasing);
                        // Every 5 px down the plot, a diagonal runs 5 px right and 5 px down,
                        // striping the strip beside the limit line.
                        for (int y = 0; y < gAH; y += 5) {
                            g2d.drawLine(gLX, gAY + y + 2, gLX + 5, gAY + y + 7);
                        }
                        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasing);
                        // Swing's clip is restored before the label, so the label is not cut to
                        // the hatch strip.
                        g2d.setClip(clip);
                        // Write extreme info
                        g2d.setColor(clFont);
                        // Rotating by +90 degrees maps (x, y) to the screen point (-y, x). Drawing
                        // at (gAY + 5, -gLX + 10) runs the label downward from 5 px below the plot
                        // top, with its baseline 10 px left of the limit line. The opposite
                        // rotation restores the transform.
                        g2d.rotate(Math.PI / 2.0);
                        g2d.drawString(limitsStr[index], gAY + 5, -gLX + 10);
                        g2d.rotate(-Math.PI / 2.0);
                    }
                }
                // Draw the graph points!
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antialiasing);
                // For every line segment
                for (int index = 0; index < data.length - 1; index++) {
                    // Segments join consecutive samples. x steps by (gAW - 2) / count, and y rises
                    // from the baseline by value * (gAH - 1) / gRange, so a value equal to gRange
                    // reaches the top edge. n samples give n - 1 segments, and a single sample
                    // draws none.
                    int gGX1 = gAX + 1 + (index * (gAW - 2) / data.length);
                    int gGX2 = gAX + 1 + ((index + 1) * (gAW - 2) / data.length);
                    int gGY1 = (int) (gAY + gAH - 1 - (data[index] * (gAH - 1) / gRange));
                    int gGY2 = (int) (gAY + gAH - 1 - (data[index + 1] * (gAH - 1) / gRange));
                    g2d.setColor(color);
                    g2d.drawLine(gGX1, gGY1, gGX2, gGY2);
                }
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasing);
                g2d.setColor(clAxes);
                g2d.drawRect(gAX, gAY, gAW, gAH);
            }
            // PIE case
            if (traceData.getType() == TraceViewerData.Type.PIE) {
                // Cells are filled row by row using cols and rows from the top of the method; with
                // 3 columns, entry 4 goes to row 1, column 1.
                int row = gIndex / cols;
                int col = gIndex % cols;
                // Column cell of this pie
                int gX = rectBorder.x + (col * rectBorder.width / cols);
                // Row cell of this pie
                int gY = rectBorder.y + (row * rectBorder.height / rows);
                int gW = rectBorder.width / cols;
                int gH = rectBorder.height / rows;
                // The cell shrinks by pieBorder on each side; the shift by one doubles the border.
                int gAX = gX + this.pieBorder;
                int gAY = gY + this.pieBorder;
                int gAW = gW - (this.pieBorder << 1);
                int gAH = gH - (this.pieBorder << 1);
                Color[] colors = traceData.getColors();
                int[] data = traceData.getData();
                String[] names = traceData.getNames();
                String[] namesData = new String[data.length];
                int startAngle = 0;
                int sum = 0;
                int gTX = 0;
                // The diameter is the shorter side minus twice (16 px per legend row plus
                // pieSpace). For a 290 x 240 area and 3 values: 240 - 2 * (48 + 10) = 124 px. The
                // pie is centered horizontally and raised 8 px per value so the legend rows fit
                // below it.
                int arcW = ((gAW > gAH) ? gAH : gAW) - ((data.length * 16 + this.pieSpace) << 1);
                int arcX = gAX + gAW / 2 - arcW / 2;
                int arcY = gAY + gAH / 2 - arcW / 2 - data.length * 8;
                // Draw the graph rectangle
                g2d.setColor(clAxes);
                g2d.drawRect(gAX, gAY, gAW, gAH);
                // Draw the name
                g2d.setColor(clFont);
                g2d.drawString(traceData.getName(), gAX + gAW / 2 - fm.stringWidth(traceData.getName()) / 2, gAY + 15);
                // Compute complete sum
                for (int index = 0; index < data.length; index++) {
                    // Total of all values; each slice and each legend count is shown against it.
                    sum += data[index];
                }
                // Compute descriptions and valid x position
                for (int index = 0; index < data.length; index++) {
                    // Legend text pairs each name with its count and the total. gTX keeps the
                    // widest text so every row can share one left edge.
                    namesData[index] = names[index] + " (" + String.valueOf(data[index]) + " of " + String.valueOf(sum) + ")";
                    int gTW = fm.stringWidth(namesData[index]);
                    if (gTX < gTW) {
                        gTX = gTW;
                    }
                }
                // The legend block is the widest text plus 15 px for the square and gap. gTX
                // becomes its left edge, centered under the pie.
                int gTW = gTX + 15;
                gTX = arcX + arcW / 2 - gTW / 2;
                // Draw the pie with no labels
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antialiasing);
                for (int index = 0; index < data.length; index++) {
                    // When the sum is 0, no slice is drawn and only the outline and legend appear.
                    if (sum > 0) {
                        double percent = (double) data[index] / sum;
                        int endAngle;
                        // Each slice spans 360 * share truncated to whole degrees, and the last
                        // slice takes what is left so the angles total exactly 360. Values 1, 1, 2
                        // give 90, 90 and 360 - 180 = 180 degrees. Angles start at 3 o'clock and
                        // run counterclockwise, as Graphics arcs do.
                        if (index == data.length - 1) {
                            endAngle = 360 - startAngle;
                        } else {
                            endAngle = (int) (360 * percent);
                        }
                        g2d.setColor(colors[index]);
                        // Zero-degree slices are skipped; startAngle still advances by their zero
                        // span.
                        if (endAngle != 0) {
                            g2d.fillArc(arcX, arcY, arcW, arcW, startAngle, endAngle);
                        }
                        startAngle += endAngle;
                    }
                }
                // Draw the labels
                startAngle = 0;
                // The second pass rebuilds the same angle sequence so each label lands in its own
                // slice. Drawing labels after all fills keeps later slices from covering them.
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasing);
                for (int index = 0; index < data.length; index++) {
                    if (sum > 0) {
                        double percent = (double) data[index] / sum;
                        int endAngle;
                        if (index == data.length - 1) {
                            endAngle = 360 - startAngle;
                        } else {
                            endAngle = (int) (360 * percent);
                        }
                        g2d.setColor(Color.BLACK);
                        // Write the percentage inside its slice
                        if (endAngle != 0) {
                            String strP = String.format("%.2f", (percent * 100.0)) + " %";
                            int gPX;
                            int gPY;
                            // A single full slice gets its label at the pie center. Otherwise the
                            // label sits at the slice's mid-angle, a quarter of the diameter from
                            // the center, with y inverted because screen y grows downward.
                            // endAngle / 2 is integer division, so the mid-angle can fall half a
                            // degree short.
                            if (percent == 1.0) {
                                gPX = arcX + arcW / 2 - fm.stringWidth(strP) / 2;
                                gPY = arcY + arcW / 2 + 5;
                                g2d.drawString(strP, gPX, gPY);
                            } else if (percent != 0.0) {
                                gPX = (int) (arcX + (arcW / 2) + arcW * Math.cos(Math.PI * (startAngle + (endAngle / 2)) / 180.0) / 4.0);
                                gPY = (int) (arcY + (arcW / 2) - arcW * Math.sin(Math.PI * (startAngle + (endAngle / 2)) / 180.0) / 4.0) + 5;
                                g2d.drawString(strP, gPX, gPY);
                            }
                        }
                        startAngle += endAngle;
                    }
                    // draw the legend (colour squares & text)
                    int gTY = arcY + arcW + 20 + (index * 16);
                    // Legend rows start 20 px below the pie and run 16 px apart, one per value.
                    // They are drawn even when the sum is 0.
                    g2d.setColor(colors[index]);
                    g2d.fillRect(gTX, gTY, 10, 10);
                    g2d.setColor(Color.BLACK);
                    g2d.drawRect(gTX, gTY, 10, 10);
                    g2d.setColor(clFont);
                    g2d.drawString(namesData[index], gTX + 15, gTY + 10);
                }
                // Draw the pie outline
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.antialiasing); // antialias
                // White outline drawn around the finished slices.
                g2d.setColor(Color.WHITE);
                g2d.drawArc(arcX, arcY, arcW, arcW, 0, 360);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textAntialiasing);
            }
        }
    }

    public Color getBackgroundColor() {
        return this.clBackground;
    }

    /**
     * Setters only store the value. It appears at the next paint, because no repaint is requested
     * here.
     */
    public void setBackgroundColor(Color color) {
        this.clBackground = color;
    }

    public Color getBorderColor() {
        return this.clBorder;
    }

    public void setBorderColor(Color color) {
        this.clBorder = color;
    }

    public Color getAxesColor() {
        return this.clAxes;
    }

    public void setAxesColor(Color color) {
        this.clAxes = color;
    }

    public Color getGridColor() {
        return this.clGrid;
    }

    public void setGridColor(Color color) {
        this.clGrid = color;
    }

    public Color getFontColor() {
        return this.clFont;
    }

    public void setFontColor(Color color) {
        this.clFont = color;
    }

    public Object getTextAntialiasing() {
        return this.textAntialiasing;
    }

    /**
     * Expects one of the RenderingHints text-antialiasing values, since it is passed to
     * KEY_TEXT_ANTIALIASING on every paint.
     */
    public void setTextAntialiasing(Object hint) {
        this.textAntialiasing = hint;
    }

    /**
     * An entry is accepted only if it is non-null and matches the type fixed by the first accepted
     * entry; otherwise the method returns with no change and no repaint. An entry whose name
     * equals an existing one replaces it at the same index; any other entry is appended. Either
     * way a repaint is requested.
     */
    public void addData(TraceViewerData viewerData) {
        // Ensure valid data
        if (null == viewerData) {
            return;
        }
        // If it is defined and type different, do not add
        if (this.type != TraceViewerData.Type.UNDEFINED &&
            viewerData.getType() != this.type) {
            return;
        }
        // Set type
        if (this.type == TraceViewerData.Type.UNDEFINED) {
            this.type = viewerData.getType();
        }
        // Replace an entry with the same name, otherwise append it
        for (TraceViewerData viewer : this.dataList) {
            if (viewer.getName().equals(viewerData.getName())) {
                // Returning right after the remove and insert stops the for-each from stepping on
                // through the changed list, which would throw ConcurrentModificationException.
                int index = this.dataList.indexOf(viewer);
                this.dataList.remove(viewer);
                this.dataList.add(index, viewerData);
                repaint();
                return;
            }
        }
        this.dataList.add(viewerData);
        repaint();
    }

    /**
     * Removes the first entry with this name and repaints. An unknown name changes nothing and
     * requests no repaint. The immediate return keeps the for-each from continuing over the
     * changed list.
     */
    public void removeData(String name) {
        for (TraceViewerData viewer : this.dataList) {
            if (viewer.getName().equals(name)) {
                this.dataList.remove(viewer);
                repaint();
                return;
            }
        }
    }

    /**
     * After the repaint the panel shows the no-data message. The type set by the first addData
     * stays as it was.
     */
    public void clear() {
        this.dataList.clear();
        repaint();
    }
}
