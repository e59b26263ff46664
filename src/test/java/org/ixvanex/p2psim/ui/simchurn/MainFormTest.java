/*
 * Builds the churn form on the event thread, enters its parameters and a leave distribution of k =
 * 20 through private fields, and presses Calculate. It then checks the distribution text, the
 * leave rate, each row of churn.csv, and the number of series in each of the four plots.
 */
package org.ixvanex.p2psim.ui.simchurn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.ixvanex.p2psim.ui.distribution.DistributionDialog;
import org.junit.Test;

public class MainFormTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Reads a viewer's private dataList and returns its size, which is the number of series added
     * to that plot.
     */
    private static int plotted(Object form, String viewer) throws Exception {
        return ((List<?>) field(field(form, viewer), "dataList")).size();
    }

    @Test
    public void calculateWritesOneRowPerPeerAndFillsTheFourPlots() throws Exception {
        final MainForm[] holder = new MainForm[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The form is never made visible, since only its fields and outputs are used.
                holder[0] = new MainForm();
            }
        });
        final MainForm form = holder[0];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ((JTextField) field(form, "jTextFieldMaxPeers")).setText("300");
                    ((JTextField) field(form, "jTextFieldTotalTime")).setText("2");
                    ((JTextField) field(form, "jTextFieldTransTime")).setText("10");
                    ((JRadioButton) field(form, "jRadioButtonScenario2")).setSelected(true);
                    // Change the leave distribution as its dialog would.
                    DistributionDialog dialog = (DistributionDialog) field(field(form, "distLeave"), "dialog");
                    ((JTextField) field(dialog, "jTextFieldFirst")).setText("20");
                    dialog.getChangeButton().doClick();
                    ((JButton) field(form, "jButtonCalculate")).doClick();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Only k changed to 20, and the arrival distribution keeps k = 16.
        assertEquals("k = 20, p = 0.127", ((JTextField) field(form, "jTextFieldLeave")).getText());
        assertEquals("k = 16, p = 0.127", ((JTextField) field(form, "jTextFieldArrival")).getText());
        // Mean leave rate per second of NB(20, 0.127) counts per 300 s.
        assertEquals(20 * 0.873 / 0.127 / 300,
                Double.parseDouble(((JTextField) field(form, "jTextFieldLeaveRate")).getText()), 1e-9);

        List<String> rows = Files.readAllLines(Paths.get("churn.csv"));
        assertEquals(300, rows.size());
        // The loop starts at the second row, so the first row is never parsed as numbers.
        for (String row : rows.subList(1, rows.size())) {
            // The columns are read by position: 1 and 2 are rates, 3 and 4 are gaps, 5 is arrival,
            // 6 is leave, and 7 is their difference.
            String[] c = row.split(",");
            double arrival = Double.parseDouble(c[5]);
            double leave = Double.parseDouble(c[6]);
            // ArrivalTime and LeaveTime are the gaps of the row's own rates, in seconds.
            assertEquals(300 / Double.parseDouble(c[1]), Double.parseDouble(c[3]), 1e-6);
            assertEquals(300 / Double.parseDouble(c[2]), Double.parseDouble(c[4]), 1e-6);
            // Column 7 is leave minus arrival, e.g. arrival 100 and leave 900 give 800.
            assertEquals(leave - arrival, Double.parseDouble(c[7]), 1e-6);
            // Every leave time is at least 10 * 60 = 600.
            assertTrue(leave >= 10 * 60);
        }
        // Three series each in the churn-rate and inter-churn plots, two in uptime, and one in
        // peers.
        assertEquals(3, plotted(form, "traceViewerChurnRate"));
        assertEquals(3, plotted(form, "traceViewerInterChurn"));
        assertEquals(2, plotted(form, "traceViewerUptime"));
        assertEquals(1, plotted(form, "traceViewerPeers"));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                form.dispose();
            }
        });
    }
}
