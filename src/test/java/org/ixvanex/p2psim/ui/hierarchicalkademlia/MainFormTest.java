/*
 * Opens the hierarchical Kademlia form on the event thread, sets two clusters of two nodes and
 * verbose output through private fields, presses Run and waits for it to finish. It then checks
 * that the DataCollector counters match the join, store and lookup operations planned in
 * actions.dat, that the inspector tree shows a node's join entry, and that a second Run changes
 * neither the counters nor hkademlia.log.
 */
package org.ixvanex.p2psim.ui.hierarchicalkademlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.junit.Test;

public class MainFormTest {

    /**
     * getDeclaredField looks only at the owner's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Action lines are split on spaces, with the time in the second field and the verb in the
     * third, e.g. "n 5000 join" counts as a join.
     */
    private static long planned(List<String> actions, String verb) {
        long count = 0;
        for (String line : actions) {
            String[] f = line.split(" ");
            // Actions after the end of the run never happen.
            if (f[2].equals(verb) && Long.parseLong(f[1]) <= 7200000) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clicks on the event thread, then polls every 100 ms, up to 600 times or about 60 s, until
     * the button is enabled again, and returns even if it never is.
     */
    private static void runAndWait(final JButton run) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                run.doClick();
            }
        });
        for (int wait = 0; wait < 600 && !run.isEnabled(); wait++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void continueAndRunSimulateTheWindowsScenarioOnce() throws Exception {
        // The one-element array carries the form out of the anonymous Runnable, whose captured
        // locals must be final.
        final MainForm[] holder = new MainForm[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                holder[0] = new MainForm();
                holder[0].setVisible(true);
            }
        });
        final MainForm form = holder[0];
        JButton run = (JButton) field(form, "jButtonSimulate");
        // Reflection exceptions cannot leave Runnable.run, so they are rethrown as AssertionError
        // to fail the test.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ((JTextField) field(form, "jTextFieldClusters")).setText("2");
                    ((JTextField) field(form, "jTextFieldNodes")).setText("2");
                    ((JButton) field(form, "jButtonParamOk")).doClick();
                    ((JCheckBox) field(form, "jCheckBoxVerbose")).doClick();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        runAndWait(run);
        assertTrue("the run ended and the window stayed", run.isEnabled() && form.isVisible());

        List<String> actions = Files.readAllLines(Paths.get("actions.dat"));
        assertEquals(6, planned(actions, "join"));
        // Each planned operation ends exactly once, as a success or a failure, and the same holds
        // for stores and value lookups below.
        assertEquals(planned(actions, "join"), DataCollector.getNumOpJoinSuccess() + DataCollector.getNumOpJoinFail());
        assertEquals(planned(actions, "store"), DataCollector.getNumOpStoreSuccess() + DataCollector.getNumOpStoreFail());
        assertEquals(planned(actions, "lookup_value"),
                DataCollector.getNumOpValueLookupSuccess() + DataCollector.getNumOpValueLookupFail());
        assertEquals(6, DataCollector.getNumOpJoinSuccess());
        assertTrue(DataCollector.getNumOpValueLookupSuccess() > 0);
        // The refreshes' lookups of other clusters end too.
        assertEquals(0, DataCollector.getNumOpNodeLookupFail());

        // The inspector shows a cluster node's join by its own entry, not by the routing table's.
        final JTable operations = new JTable();
        final JTree entry = new JTree();
        final MainOutputData output = (MainOutputData) field(form, "outputData");
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                output.setNodeOperationsTable(operations, entry, 0, 1);
                operations.setRowSelectionInterval(0, 0);
            }
        });
        assertTrue(entry.getModel().getRoot().toString(), entry.getModel().getRoot().toString().endsWith("JOIN Operation=1"));

        // A second Run is refused and keeps the first run's figures and report.
        int stores = DataCollector.getNumOpStoreSuccess();
        List<String> report = Files.readAllLines(Paths.get("hkademlia.log"));
        runAndWait(run);
        assertEquals(6, DataCollector.getNumOpJoinSuccess());
        assertEquals(stores, DataCollector.getNumOpStoreSuccess());
        assertEquals(report, Files.readAllLines(Paths.get("hkademlia.log")));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Disposed on the event thread, like every other Swing call in this test.
                form.dispose();
            }
        });
    }
}
