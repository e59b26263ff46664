/*
 * Paints a pie of three equal values into an off-screen 400 x 400 image and counts the pixels that
 * exactly match each slice colour, so a slice that is only shown in the legend fails the test.
 */
package org.ixvanex.p2psim.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TraceViewerTest {

    @Test
    public void aPieOfEqualValuesDrawsEverySlice() {
        TraceViewer viewer = new TraceViewer();
        // Setting antialiasing to its current value calls both the getter and the setter without
        // changing how the chart is drawn.
        viewer.setTextAntialiasing(viewer.getTextAntialiasing());
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        viewer.addData(new TraceViewerData("Joins", new String[] {"a", "b", "c"}, colors, new int[] {5, 5, 5}));
        // Sized to match the image it paints into.
        viewer.setSize(400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        viewer.paint(g);
        g.dispose();
        for (Color color : colors) {
            int pixels = 0;
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    // The match must be exact, so blended edge pixels are not counted toward any
                    // slice.
                    if (image.getRGB(x, y) == color.getRGB()) {
                        pixels++;
                    }
                }
            }
            // More than the 10 x 10 legend square: the slice itself is drawn.
            assertTrue(color + ": " + pixels, pixels > 1000);
        }
    }
}
