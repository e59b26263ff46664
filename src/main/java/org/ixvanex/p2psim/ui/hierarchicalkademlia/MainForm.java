/*
 * Provides the Swing main window that takes parameters for a hierarchical Kademlia network,
 * previews the generated scenario, runs it in PeerFactSim and charts the collected results. The
 * constructor builds the components, creates default join, leave, store and lookup distributions,
 * and routes System.out and System.err through two pipes whose daemon reader threads append what
 * they read to the simulator text area. The Continue handler turns the fields into a
 * MainInputData, builds the preview series and tables from it, and only then enables Run, because
 * the worker reads inputData. The worker writes input.xml and actions.dat, initializes
 * DataCollector and runs DefaultSimulator; on success its finished() hook calls displayResults,
 * which builds MainOutputData and the statistics charts from DataCollector. Started with three
 * arguments, main fills the three size fields, calls the Continue and Run handlers itself and
 * exits when the run ends.
 */
package org.ixvanex.p2psim.ui.hierarchicalkademlia;

import de.dortario.kom.p2psim.impl.simengine.DefaultSimulator;

import java.awt.Color;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.ixvanex.p2psim.math.ProcessingEquation;
import org.ixvanex.p2psim.math.distribution.periodic.PeriodicDistribution;
import org.ixvanex.p2psim.math.distribution.poisson.PoissonDistribution;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollectorEntry;
import org.ixvanex.p2psim.ui.SwingWorker;
import org.ixvanex.p2psim.ui.TraceViewerData;
import org.ixvanex.p2psim.ui.distribution.Distribution;

/**
 * The window keeps all of its state in instance fields: the reader threads use pinOut, pinErr and
 * jTextAreaSim, the event handlers replace the distributions, inputData and the chart series, and
 * the simulation worker reads inputData before displayResults fills outputData, so these fields
 * are reached from more than one thread.
 */
public class MainForm extends JFrame {
    
    // Main window
    public MainForm() {
        
         // GUI initialization
        initComponents();

        // Create the distribution settings forms
        joinDistribution = new PoissonDistribution(10000.0, this, "Mean join per hour:", new PerHourDistributionProcessingEquation());
        // Leave defaults to a Poisson process at 100 events per hour, which the per-hour equation
        // turns into a mean interval of TIME_HOUR / 100; the join default above uses 10000 per
        // hour, giving TIME_HOUR / 10000. Their kinds match the initial combo selections (Poisson
        // for join and leave, Periodic for store and lookup), and those selections are made before
        // the combo listeners are attached, so no handler replaces these objects at start-up.
        leaveDistribution = new PoissonDistribution(100.0, this, "Mean leave/rejoin per hour:", new PerHourDistributionProcessingEquation());
        // Store defaults to a fixed 2-minute interval; the minute equation maps 2 to 2 *
        // TIME_MINUTE simulation units and back to 2 for display.
        storeDistribution = new PeriodicDistribution(2.0, this, "Interval between store (min):", new MinuteIntervalDistributionProcessingEquation());
        // Lookup uses the same minute conversion, so its 20-minute default becomes 20 *
        // TIME_MINUTE units. All four objects must exist before a Configure button or the Continue
        // handler runs, since those use them without null checks.
        lookupDistribution = new PeriodicDistribution(20.0, this, "Interval between lookup (min):", new MinuteIntervalDistributionProcessingEquation());
        
        // Hide the peer inspector
        jTabbedPanePeerInspector.setVisible(false);
        
        // Set the I/O pipes for redirection
        try {
            // Constructing the output end connects it to pinOut; pinOut is a final field whose
            // initializer has already run before the constructor body, so it is not null here.
            // Connecting throws IOException if the input end is already connected to another
            // writer.
            PipedOutputStream pout = new PipedOutputStream(pinOut);
            // Autoflush is on so each println reaches the pipe at once, where the reader thread's
            // available() poll can see it. From here on every System.out print in the process, the
            // simulator's included, lands in the text area instead of the console.
            System.setOut( new PrintStream( pout, true ) );
        } 
        catch (java.io.IOException e) {
            // The message goes straight into the text area because System.out still points at its
            // original stream; the program carries on without redirection.
            jTextAreaSim.append("Cannot redirect standard output. Simulation information will not be available.");
        }
        catch (SecurityException e) {
            // System.setOut throws this when a security manager refuses the change of standard
            // streams; it is handled exactly like the pipe failure.
            jTextAreaSim.append("Cannot redirect standard output. Simulation information will not be available.");
        }

        // Error output gets its own pipe and reader, so stack traces printed by the simulator or
        // by the worker's printStackTrace also appear in the Simulator tab.
        try {
            // Connects the second output end to pinErr, the same way standard output was connected
            // to pinOut.
            PipedOutputStream perr = new PipedOutputStream(pinErr);
            System.setErr( new PrintStream(perr, true) );
        } 
        catch (java.io.IOException e) {
            // Same fallback as for standard output: only a note in the text area, with no retry.
            jTextAreaSim.append("Cannot redirect error output. Simulation error information will not be available.");
        }
        catch (SecurityException e) {
            jTextAreaSim.append("Cannot redirect error output. Simulation error information will not be available.");
        }

        // Create the I/O threads
        readerOut = new Thread(new StreamReader());
        // The reader loops never end by themselves, so daemon status is what lets the JVM stop
        // while they are still polling.
        readerOut.setDaemon(true);
        // readerOut is assigned before start(), which matters because StreamReader.run decides
        // which pipe to poll by comparing the current thread with this field.
        readerOut.start();
        // Each thread gets its own StreamReader, so each synchronized run holds a different
        // monitor and the two readers never block one another.
        readerErr = new Thread(new StreamReader());
        readerErr.setDaemon(true);
        // readerErr is likewise assigned before start(), so the second thread matches it in
        // StreamReader.run.
        readerErr.start();
        
        // Remove icons from trees
        DefaultTreeCellRenderer renderer;

        // JTree's default renderer is a DefaultTreeCellRenderer, so the cast holds as long as
        // initComponents installs no other renderer; nulling the open, closed and leaf icons
        // leaves the tree rows as plain text. The trees must already exist, which is why this
        // follows initComponents.
        renderer = (DefaultTreeCellRenderer)jTreePeerInspectorNodeOperations.getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
      
        // The same three setters are repeated for each inspector tree; a tree added to the
        // inspector needs its own block to look the same.
        renderer = (DefaultTreeCellRenderer)jTreePeerInspectorNodeRequests.getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
        
        // Routing-table tree, same icon removal.
        renderer = (DefaultTreeCellRenderer)jTreePeerInspectorNodeRoutingTable.getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
        
        // Hash-table tree, same icon removal.
        renderer = (DefaultTreeCellRenderer)jTreePeerInspectorNodeHashTable.getCellRenderer();
        renderer.setOpenIcon(null);
        renderer.setClosedIcon(null);
        renderer.setLeafIcon(null);
    }
    
    // Converting per-hour rates to simulation time intervals
    private class PerHourDistributionProcessingEquation extends ProcessingEquation {
        /**
         * Turns a rate per hour into the mean gap between events in simulation units: 100 per hour
         * gives TIME_HOUR / 100. A rate of 0 is divided in double arithmetic, so it yields an
         * infinite or NaN interval rather than an exception.
         */
        @Override
        public double processDirect(double value) {
            return (HierarchicalKademliaConfig.TIME_HOUR / value); 
        }

        /**
         * The inverse is the same formula because the mapping undoes itself: TIME_HOUR /
         * (TIME_HOUR / 100) gives back 100, so an interval converts back to the per-hour rate
         * shown to the user.
         */
        @Override
        public double processInverse(double value) {
            return (HierarchicalKademliaConfig.TIME_HOUR / value); 
        }
    }
    
    // Converting intervals from minutes to simulation time units
    private class MinuteIntervalDistributionProcessingEquation extends ProcessingEquation {
        /**
         * Scales a minute count up to simulation units: 2 minutes become 2 * TIME_MINUTE.
         */
        @Override
        public double processDirect(double value) {
            return (value * HierarchicalKademliaConfig.TIME_MINUTE);       
        }

        /**
         * Divides by TIME_MINUTE to undo processDirect, so 2 * TIME_MINUTE units read back as 2
         * minutes.
         */
        @Override
        public double processInverse(double value) {
            return (value / HierarchicalKademliaConfig.TIME_MINUTE); 
        }
    }
    
    // Table selection listener, enables the operations button only for existing nodes
    private class TableSelectionListener implements ListSelectionListener {
        /**
         * Registered on the node table's selection model by the Continue handler; each further
         * Continue click registers one more instance, and all of them set the same enabled state.
         */
        public void valueChanged(ListSelectionEvent e) {
            // The source is the selection model rather than the table, because the listener is
            // attached through getSelectionModel().
            ListSelectionModel selection = (ListSelectionModel)e.getSource();
            
            // Enable the operations button on valid selection
            jButtonOperations.setEnabled(!selection.isSelectionEmpty());
        }
    }
    
    // List selection listener, populates the peer list and hides the inspector
    private class ListClustersSelectionListener implements ListSelectionListener {
        /**
         * Any change of cluster first hides the inspector, since the peer it shows belongs to the
         * previously chosen cluster.
         */
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel selection = (ListSelectionModel)e.getSource();

            jTabbedPanePeerInspector.setVisible(false);

            // An empty selection clears the peer list with an empty array; replacing the list data
            // also clears the peer selection, which hands the peer listener an empty-selection
            // event.
            if (selection.isSelectionEmpty()) {
                // No cluster is selected
                jListPeer.setListData(new String[0]);
                // Resets the heading so it no longer names the peer of the old cluster.
                jLabelPeerID.setText("Select a peer");
            }
            else {
                // A cluster is selected
                int clusterIndex = selection.getMinSelectionIndex();
                
                // Update the list of nodes
                String[] list = inputData.getIDSuffixList(clusterIndex);
                // With single selection the minimum index is the one chosen cluster. The peer
                // list's row order is what the peer listener later passes as nodeIndex to
                // outputData.getNodeInfo, so getIDSuffixList must list nodes in the order
                // outputData stores them. Swapping the list model also drops any earlier peer
                // selection.
                jListPeer.setListData(list);
            }
        }
    }

    /**
     * Registered together with the cluster listener after a verbose run; it shows the inspector
     * for the chosen peer, or hides it when the selection empties, for example when a new cluster
     * replaces the peer list.
     */
    private class ListPeersSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel selection = (ListSelectionModel)e.getSource();

            // The listener does not check getValueIsAdjusting, so it reacts to every selection
            // event, including intermediate ones.
            if (selection.isSelectionEmpty()) {
                // If there are no peers left, hide the inspector
                jTabbedPanePeerInspector.setVisible(false);
                jLabelPeerID.setText("Select a peer");
            }
            else {
                // A peer of the selected cluster is selected
                jTabbedPanePeerInspector.setVisible(true);
                // The operations tree is hidden before the refresh; nothing in this class sets it
                // visible again, so any later change comes from setNodeOperationsTable, which
                // receives it below.
                jTreePeerInspectorNodeOperations.setVisible(false);
                // Refreshes all inspector tabs from outputData for the newly selected peer.
                updateInspector();
            }
            
        }

        // Update the peers inspector
        private void updateInspector() {
            // Get the cluster and peer ID
            int clusterIndex = jListCluster.getSelectedIndex();
            // Both indices are valid here: this runs only on a non-empty peer selection, and the
            // peer list is filled only while a cluster is selected. outputData is set as well,
            // because these listeners are registered only after displayResults has built it.
            int nodeIndex = jListPeer.getSelectedIndex();
            // NodeInfo carries the name, prefix, suffix, type and super suffix that the General
            // tab shows.
            MainInputData.NodeInfo node;

            // Get node information
            node = outputData.getNodeInfo(clusterIndex, nodeIndex);
            
            // Set the node ID in the heading
            jLabelPeerID.setText(node.nodeIdPrefix.toString(16).toUpperCase()+" : "+node.nodeIdSuffix.toString(16).toUpperCase());

            // Set node name
            jTextFieldPeerInspectorGeneralName.setText(node.name);

            // Set node ID and type
            jTextFieldPeerInspectorGeneralPrefix.setText(node.nodeIdPrefix.toString(16).toUpperCase());
            // Identifiers are printed with toString(16) and upper-cased, so a value of 255 appears
            // as FF, the same form as the heading above.
            jTextFieldPeerInspectorGeneralSuffix.setText(node.nodeIdSuffix.toString(16).toUpperCase());
            // The type text is the enum constant's toString, such as SUPER_NODE.
            jTextFieldPeerInspectorGeneralType.setText(node.nodeType.toString());

            // Set super peer ID
            if (node.nodeType == MainInputData.NodeType.SUPER_NODE) {
                // For super nodes, there is no super peer
                jTextFieldPeerInspectorGeneralSuperPrefix.setText("");
                // Both super fields are cleared so values from a previously shown peer do not
                // remain.
                jTextFieldPeerInspectorGeneralSuperSuffix.setText("");
            }
            else {
                // For other nodes, the super node ID is the node prefix with the super node suffix
                jTextFieldPeerInspectorGeneralSuperPrefix.setText(node.nodeIdPrefix.toString(16).toUpperCase());
                jTextFieldPeerInspectorGeneralSuperSuffix.setText(node.superIdSuffix.toString(16).toUpperCase());
            }

            // Display the ordered list of operations in the configured and executed operations tables and trees
            outputData.setNodeOperationsTable(jTablePeerInspectorNodeOperations, jTreePeerInspectorNodeOperations, clusterIndex, nodeIndex);
            
            // Display the list of requests received by the node in a tree
            outputData.setNodeRequestsTree(jTreePeerInspectorNodeRequests, clusterIndex, nodeIndex);
            
            // Display modifications in the routing table changes in a tree
            outputData.setNodeRoutingTableTree(jTreePeerInspectorNodeRoutingTable, clusterIndex, nodeIndex);
            
            // Display modifications in the hash table in a tree
            outputData.setNodeHashTableTree(jTreePeerInspectorNodeHashTable, clusterIndex, nodeIndex);
        }
    }
    
    // Stream reader class
    private class StreamReader implements Runnable {
        /**
         * Each reader thread runs this: the thread equal to readerOut stays in the first loop,
         * while the thread equal to readerErr finds the first condition false and stays in the
         * second. Neither loop has an exit, so a thread ends only on an exception, which the outer
         * catch swallows silently, or when the JVM stops. run is synchronized because wait() needs
         * this object's monitor.
         */
        public synchronized void run() {
            try {
                // I/O stream loop (standard output)
                while (Thread.currentThread().equals(readerOut)) {
                    // Wait 100ms for data
                    try {
                        // Nothing calls notify on this object, so the wait always times out after
                        // about 100 ms and acts as a sleep that bounds how late output appears. An
                        // interrupt only ends the wait early.
                        this.wait(100);
                    }
                    catch (InterruptedException ie) {}

                    // If new input data is available
                    if (pinOut.available() != 0) {
                        // Reads what the pipe holds now; a long line may arrive over several
                        // polls, each piece appended as soon as it is read.
                        String input = this.readLine(pinOut);
                        // The text already carries its own line breaks, and append adds none.
                        jTextAreaSim.append(input);
                    }
                }
                
                // I/O stream loop (error output)
                while (Thread.currentThread().equals(readerErr)) {
                    // Wait 100ms for data
                    try {
                        this.wait(100);
                    }
                    catch (InterruptedException ie) {}

                    // If new input data is available
                    if (pinErr.available() != 0) {
                        String input = this.readLine(pinErr);
                        // Error output is appended to the same text area as standard output,
                        // interleaved in the order the two threads happen to read it.
                        jTextAreaSim.append(input);
                    }
                }
            }
            catch (Exception e) {
            }
        }

        // Pipe buffer reader
        public synchronized String readLine(PipedInputStream in) throws IOException {
            // Gathers whatever the pipe holds, one available() chunk at a time, until the text
            // ends with a newline or the pipe is empty. The result can be several lines or a
            // partial one: if the pipe holds "abc", a newline and "def", the first chunk does not
            // end in a newline, the next available() is 0, and all of it is returned. Bytes are
            // decoded with the platform default charset.
            String str = new String();
            
            // Read until a new line character is found
            do {
                // available() does not block, so the loop never waits for the rest of a line.
                int available = in.available();
          
                // An empty pipe ends the read with what has been gathered so far, possibly the
                // empty string, which appends nothing.
                if (0 == available) {
                    return str;
                }

                // The buffer is sized to what available() reported, so read takes data already
                // waiting in the pipe.
                byte [] data = new byte[available];
                in.read(data);
                
                // Append the data to the existing string
                str += new String(data, 0, data.length);
            } 
            while (!str.endsWith("\n") && !str.endsWith("\r\n"));
            
            // Reached only when the gathered text ends in a newline.
            return str;
        }
    }
    
    // Simulation worker thread
    public class SimWorker extends SwingWorker {

        // Success of simulation
        public boolean success;
        
        // Simulation routine
        @Override
        public Object construct() {
            // success starts false, so finished() skips displayResults when either input file
            // could not be written or the simulation failed.
            success = false;
            
            // Declare the simulation input file (for PeerFactSim)
            String[] args = new String[1];
            // The same name is written by generateInputXMLFile below and passed as the simulator's
            // only argument, so both strings must change together.
            args[0] = "input.xml";
            
            // Generate the simulator input files
            if (0 != inputData.generateInputXMLFile("input.xml")) {
                // A non-zero return code means the generator failed; returning here leaves success
                // false, so finished() displays no results.
                System.out.println("An error occured while generating the XML file. The simulation has been aborted.");
                return null;    
            }
            // Printed through the redirected System.out, so progress appears in the Simulator tab.
            System.out.println("Input XML file was generated successfully.");

            // Written after the XML file; if this fails, input.xml already exists but the
            // simulator is not started.
            if (0 != inputData.generateInputActionsFile("actions.dat")) {
                System.out.println("An error occured while generating the actions file. The simulation has been aborted.");
                return null;
            }
            System.out.println("Actions file was generated successfully.");
            System.out.println("Starting PeerFactSim...\n");
            
            // Run the simulation 
            try {
                // Start the PeerFactSim simulator
                // DefaultSimulator is not reentrant and a second simulation call will throw an IllegalState exception
                // The node factory reads the clusters when the simulator builds it. With no transient
                // time every operation of the run is counted.
                DataCollector.CollectInit("hkademlia",
                        (int) Math.max(1, Math.ceil(inputData.getSimulationDuration() / 60000.0)), 0,
                        inputData.getNumClusters() * (inputData.getNumNodesPerCluster() + 1),
                        inputData.getNumClusters(), 16, 0.127, 0, 0.5);
                // CollectInit above receives the duration divided by 60000 and rounded up, with a
                // floor of 1: 7200000 gives ceil(120.0) = 120, 30000 gives ceil(0.5) = 1, and 0
                // gives max(1, 0) = 1. Its node count is the clusters times one more than the
                // nodes per cluster, so 100 clusters of 100 give 100 * 101 = 10100. The simulator
                // then runs on this worker thread, not on the event thread.
                DefaultSimulator.main(args);
                // Called only when DefaultSimulator.main returns normally; an exception jumps past
                // it.
                DataCollector.displayStatistics();
            }
            catch (IllegalStateException e) {
                // Printed through the redirected System.out, so the advice appears in the
                // Simulator tab.
                System.out.println("PeerFactSim is not reentrant.");
                System.out.println("You need to restart this application or change the simulator for a better one.");
                System.out.println("\nAdditional error information:\n"+e.toString());
            }
            catch (Exception e) {
                // Any other exception aborts with success still false; printStackTrace writes to
                // System.err, whose pipe feeds the same text area.
                System.out.println("An error occured in PeerFactSim. Simulation data is not available.");
                System.out.println("\nAdditional error information:\n"+e.toString());
                e.printStackTrace();
                return null;
            }
            // Printed after a normal return and after the refused-run case alike.
            System.out.println("\nPeerFactSim finished.");

            // Also reached after a refused second run, whose results are the first run's, which
            // displayResults then reads from DataCollector.
            success = true;

            // The return value is not used; finished() reads the success field instead.
            return null;
        }
        
        // Simulation finished
        @Override
        public void finished() {
            // Restore buttons
            jButtonSimulate.setEnabled(true);
            // Both were disabled by the Run handler; re-enabling them on every outcome lets the
            // user change parameters and run again.
            jButtonParamOk.setEnabled(true);

            if(success) {
                // Only a construct() that reached its end sets success, so failed file generation
                // or a simulator exception leaves the result charts untouched.
                displayResults();
            }
            
            // Only batch mode, whose window is never shown, ends here.
            if (!isVisible()) {
                // The exit status is 0 whether or not the run succeeded.
                System.exit(0);
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created first and configured afterwards, so every field exists before
        // any listener or layout refers to it.
        jSeparator = new javax.swing.JSeparator();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanelInput = new javax.swing.JPanel();
        jButtonParamOk = new javax.swing.JButton();
        jLabelHashSize = new javax.swing.JLabel();
        jTextFieldHashSize = new javax.swing.JTextField();
        jLabelClusters = new javax.swing.JLabel();
        jTextFieldClusters = new javax.swing.JTextField();
        jLabelClusterNodes = new javax.swing.JLabel();
        jTextFieldNodes = new javax.swing.JTextField();
        jLabelDuration = new javax.swing.JLabel();
        jLabelHours = new javax.swing.JLabel();
        jSpinnerMinutes = new javax.swing.JSpinner();
        jLabelMinutes = new javax.swing.JLabel();
        jSpinnerSeconds = new javax.swing.JSpinner();
        jLabelSeconds = new javax.swing.JLabel();
        jLabelJoinDistribution = new javax.swing.JLabel();
        jComboBoxJoinDistribution = new javax.swing.JComboBox();
        jLabelStoreDistribution = new javax.swing.JLabel();
        jComboBoxStoreDistribution = new javax.swing.JComboBox();
        jLabelTitleStep1 = new javax.swing.JLabel();
        jButtonJoinConfigure = new javax.swing.JButton();
        jLabelLeaveDistribution = new javax.swing.JLabel();
        jComboBoxLeaveDistribution = new javax.swing.JComboBox();
        jButtonLeaveConfigure = new javax.swing.JButton();
        jButtonStoreConfigure = new javax.swing.JButton();
        jLabelNumStore = new javax.swing.JLabel();
        jTextFieldNumStore = new javax.swing.JTextField();
        jLabelLookupDistribution = new javax.swing.JLabel();
        jComboBoxLookupDistribution = new javax.swing.JComboBox();
        jButtonLookupConfigure = new javax.swing.JButton();
        jLabelNumLookup = new javax.swing.JLabel();
        jTextFieldNumLookup = new javax.swing.JTextField();
        jSpinnerHours = new javax.swing.JSpinner();
        jPanelDistribution = new javax.swing.JPanel();
        jCheckBoxJoin = new javax.swing.JCheckBox();
        jCheckBoxLeave = new javax.swing.JCheckBox();
        jCheckBoxStore = new javax.swing.JCheckBox();
        jCheckBoxLookup = new javax.swing.JCheckBox();
        traceViewerDistribution = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelNodes = new javax.swing.JPanel();
        jScrollPaneNodes = new javax.swing.JScrollPane();
        jTableNodes = new javax.swing.JTable();
        jButtonOperations = new javax.swing.JButton();
        jPanelNodesDistribution = new javax.swing.JPanel();
        jCheckBoxPrefix = new javax.swing.JCheckBox();
        jCheckBoxSuffix = new javax.swing.JCheckBox();
        traceViewerNodesDistribution = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelOperations = new javax.swing.JPanel();
        jScrollPaneOperations = new javax.swing.JScrollPane();
        jTableOperations = new javax.swing.JTable();
        jPanelOperationsDistribution = new javax.swing.JPanel();
        jCheckBoxJoinRate = new javax.swing.JCheckBox();
        jCheckBoxLeaveRate = new javax.swing.JCheckBox();
        jCheckBoxStoreRate = new javax.swing.JCheckBox();
        jCheckBoxLookupRate = new javax.swing.JCheckBox();
        traceViewerOpDistribution = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelDHTValues = new javax.swing.JPanel();
        jScrollPaneDHTValues = new javax.swing.JScrollPane();
        jTableDHTValues = new javax.swing.JTable();
        jPanelDHTDistribution = new javax.swing.JPanel();
        jCheckBoxKeysPrefix = new javax.swing.JCheckBox();
        jCheckBoxKeysSuffix = new javax.swing.JCheckBox();
        traceViewerDHTDistribution = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelSimulator = new javax.swing.JPanel();
        jLabelTitleSimulator = new javax.swing.JLabel();
        jButtonSimulate = new javax.swing.JButton();
        jScrollPaneSim = new javax.swing.JScrollPane();
        jTextAreaSim = new javax.swing.JTextArea();
        jCheckBoxVerbose = new javax.swing.JCheckBox();
        jPanelPeersInspector = new javax.swing.JPanel();
        jScrollPaneCluster = new javax.swing.JScrollPane();
        jListCluster = new javax.swing.JList();
        jLabelCluster = new javax.swing.JLabel();
        jScrollPanePeer = new javax.swing.JScrollPane();
        jListPeer = new javax.swing.JList();
        jLabelPeer = new javax.swing.JLabel();
        jLabelPeerID = new javax.swing.JLabel();
        jTabbedPanePeerInspector = new javax.swing.JTabbedPane();
        jPanelPeerInspectorGeneral = new javax.swing.JPanel();
        jLabelPeerInspectorGeneralName = new javax.swing.JLabel();
        jLabelPeerInspectorGeneralPrefix = new javax.swing.JLabel();
        jLabelPeerInspectorGeneralSuffix = new javax.swing.JLabel();
        jLabelPeerInspectorGeneralType = new javax.swing.JLabel();
        jLabelPeerInspectorSuperPrefix = new javax.swing.JLabel();
        jLabelPeerInspectorGeneralSuperSuffix = new javax.swing.JLabel();
        jTextFieldPeerInspectorGeneralSuperPrefix = new javax.swing.JTextField();
        jTextFieldPeerInspectorGeneralName = new javax.swing.JTextField();
        jTextFieldPeerInspectorGeneralPrefix = new javax.swing.JTextField();
        jTextFieldPeerInspectorGeneralSuffix = new javax.swing.JTextField();
        jTextFieldPeerInspectorGeneralType = new javax.swing.JTextField();
        jTextFieldPeerInspectorGeneralSuperSuffix = new javax.swing.JTextField();
        jPanelPeerInspectorOperations = new javax.swing.JPanel();
        jScrollPanePeerInspectorTreeNodeOperations = new javax.swing.JScrollPane();
        jTreePeerInspectorNodeOperations = new javax.swing.JTree();
        jScrollPanePeerInspectorTableNodeOperations = new javax.swing.JScrollPane();
        jTablePeerInspectorNodeOperations = new javax.swing.JTable();
        jLabelPeerInspectorOperations = new javax.swing.JLabel();
        jPanelPeerInspectorRequests = new javax.swing.JPanel();
        jLabelPeerInspectorRequests = new javax.swing.JLabel();
        jScrollPanePeerInspectorTreeNodeRequests = new javax.swing.JScrollPane();
        jTreePeerInspectorNodeRequests = new javax.swing.JTree();
        jPanelPeerInspectorRoutingTable = new javax.swing.JPanel();
        jLabelPeerInspectorRoutingTable = new javax.swing.JLabel();
        jScrollPanePeerInspectorTreeNodeRoutingTable = new javax.swing.JScrollPane();
        jTreePeerInspectorNodeRoutingTable = new javax.swing.JTree();
        jPanelPeerInspectorHashTable = new javax.swing.JPanel();
        jLabelPeerInspectorHashTable = new javax.swing.JLabel();
        jScrollPanePeerInspectorTreeNodeHashTable = new javax.swing.JScrollPane();
        jTreePeerInspectorNodeHashTable = new javax.swing.JTree();
        jPanelSuccessfulOperations = new javax.swing.JPanel();
        traceViewerResultOperations = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelHopNumStats = new javax.swing.JPanel();
        traceViewerHopNumStat = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelDurationStats = new javax.swing.JPanel();
        traceViewerDurationStat = new org.ixvanex.p2psim.ui.TraceViewer();
        jPanelGlobalRoutingEntries = new javax.swing.JPanel();
        traceViewerGlobalRoutingEntries = new org.ixvanex.p2psim.ui.TraceViewer();
        jMenuBar = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemExit = new javax.swing.JMenuItem();

        // Closing the window ends the whole process, including the reader threads and any running
        // simulation worker.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Hierarchical Kademlia Simulator");
        setLocationByPlatform(true);
        // The minimum size is set before pack(), so pack cannot leave the window smaller than 1024
        // x 600.
        setMinimumSize(new java.awt.Dimension(1024, 600));

        // Tabs sit on the left side, one per step from input to results.
        jTabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);

        jButtonParamOk.setText("Continue");
        jButtonParamOk.setMaximumSize(new java.awt.Dimension(80, 23));
        jButtonParamOk.setMinimumSize(new java.awt.Dimension(80, 23));
        jButtonParamOk.setPreferredSize(new java.awt.Dimension(80, 23));
        jButtonParamOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Continue parses the fields and builds the preview; main also calls its handler
                // directly in batch mode with a null event, which the handler never reads.
                jButtonParamOkActionPerformed(evt);
            }
        });

        jLabelHashSize.setLabelFor(jTextFieldHashSize);
        jLabelHashSize.setText("Hash space size (bits):");

        // The handler parses this with Byte.parseByte, so only -128 to 127 is accepted; a value
        // such as 200 throws and Continue silently does nothing.
        jTextFieldHashSize.setText("32");

        jLabelClusters.setLabelFor(jTextFieldClusters);
        jLabelClusters.setText("Number of clusters:");

        // Parsed with Integer.parseInt by the Continue handler, as is the per-cluster node count
        // below; with both defaults the collector is told of 100 * (100 + 1) = 10100 nodes.
        jTextFieldClusters.setText("100");

        jLabelClusterNodes.setLabelFor(jTextFieldNodes);
        jLabelClusterNodes.setText("Number of nodes per cluster:");

        jTextFieldNodes.setText("100");

        jLabelDuration.setLabelFor(jSpinnerHours);
        jLabelDuration.setText("Simulation duration:");

        jLabelHours.setText("hours");

        // The model holds Byte values because the Continue handler casts getValue() to Byte; an
        // Integer model here would raise ClassCastException there, which its catch turns into a
        // silent no-op.
        jSpinnerMinutes.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)0), Byte.valueOf((byte)0), Byte.valueOf((byte)59), Byte.valueOf((byte)1)));
        jSpinnerMinutes.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerMinutes, ""));
        // The minutes and seconds spinners are disabled, like the hours spinner, so the user
        // cannot change the 2 h 0 min 0 s default.
        jSpinnerMinutes.setEnabled(false);

        jLabelMinutes.setText("minutes");

        jSpinnerSeconds.setModel(new javax.swing.SpinnerNumberModel(Byte.valueOf((byte)0), Byte.valueOf((byte)0), Byte.valueOf((byte)59), Byte.valueOf((byte)1)));
        jSpinnerSeconds.setEditor(new javax.swing.JSpinner.NumberEditor(jSpinnerSeconds, ""));
        jSpinnerSeconds.setEnabled(false);

        jLabelSeconds.setText("seconds");

        jLabelJoinDistribution.setLabelFor(jComboBoxJoinDistribution);
        jLabelJoinDistribution.setText("Join distribution:");

        // Item order matters: the selection handlers treat index 0 as Periodic and index 1 as
        // Poisson.
        jComboBoxJoinDistribution.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Periodic", "Poisson" }));
        // Selected before the listener is attached, so this does not fire the handler and the
        // Poisson object made in the constructor stays in place.
        jComboBoxJoinDistribution.setSelectedIndex(1);
        jComboBoxJoinDistribution.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxJoinDistributionActionPerformed(evt);
            }
        });

        jLabelStoreDistribution.setLabelFor(jComboBoxStoreDistribution);
        jLabelStoreDistribution.setText("Store distribution per node:");

        // No explicit selection, so index 0 (Periodic) is shown, matching the constructor's
        // periodic store default.
        jComboBoxStoreDistribution.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Periodic", "Poisson" }));
        jComboBoxStoreDistribution.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxStoreDistributionActionPerformed(evt);
            }
        });

        jLabelTitleStep1.setFont(new java.awt.Font("Segoe UI", 1, 15));
        jLabelTitleStep1.setForeground(new java.awt.Color(51, 51, 255));
        jLabelTitleStep1.setText("Select the parameters of the peer to peer network");

        jButtonJoinConfigure.setText("Configure");
        jButtonJoinConfigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonJoinConfigureActionPerformed(evt);
            }
        });

        jLabelLeaveDistribution.setLabelFor(jComboBoxLeaveDistribution);
        jLabelLeaveDistribution.setText("Leave/rejoin distribution:");

        jComboBoxLeaveDistribution.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Periodic", "Poisson" }));
        jComboBoxLeaveDistribution.setSelectedIndex(1);
        // The leave combo, its Configure button and both leave check boxes start disabled and
        // nothing here enables them, so leave/rejoin stays at the constructor's Poisson default of
        // 100 per hour.
        jComboBoxLeaveDistribution.setEnabled(false);
        jComboBoxLeaveDistribution.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxLeaveDistributionActionPerformed(evt);
            }
        });

        jButtonLeaveConfigure.setText("Configure");
        jButtonLeaveConfigure.setEnabled(false);
        jButtonLeaveConfigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLeaveConfigureActionPerformed(evt);
            }
        });

        jButtonStoreConfigure.setText("Configure");
        jButtonStoreConfigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStoreConfigureActionPerformed(evt);
            }
        });

        jLabelNumStore.setLabelFor(jTextFieldNumStore);
        jLabelNumStore.setText("Maximum store per node:");

        // Default for the per-node store limit; the lookup limit below defaults to 100. Both are
        // parsed with Integer.parseInt by Continue.
        jTextFieldNumStore.setText("1");

        jLabelLookupDistribution.setLabelFor(jComboBoxLookupDistribution);
        jLabelLookupDistribution.setText("Lookup distribution per node:");

        jComboBoxLookupDistribution.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Periodic", "Poisson" }));
        jComboBoxLookupDistribution.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxLookupDistributionActionPerformed(evt);
            }
        });

        jButtonLookupConfigure.setText("Configure");
        jButtonLookupConfigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLookupConfigureActionPerformed(evt);
            }
        });

        jLabelNumLookup.setLabelFor(jTextFieldNumLookup);
        jLabelNumLookup.setText("Maximum lookup per node:");

        jTextFieldNumLookup.setText("100");

        // Unlike the byte spinners, hours use an Integer model from 0 to 1000 with default 2,
        // matching the Integer cast in the Continue handler.
        jSpinnerHours.setModel(new javax.swing.SpinnerNumberModel(2, 0, 1000, 1));
        jSpinnerHours.setEnabled(false);

        GroupLayout jPanelInputLayout = new GroupLayout(jPanelInput);
        jPanelInput.setLayout(jPanelInputLayout);
        // Horizontally, labels form one column, inputs a second and Configure buttons a third;
        // each addComponent size triple is minimum, preferred and maximum width in pixels, and
        // addGap with three equal numbers is a fixed gap.
        jPanelInputLayout.setHorizontalGroup(
            jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelTitleStep1)
                    .addComponent(jLabelNumStore)
                    .addGroup(jPanelInputLayout.createSequentialGroup()
                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelInputLayout.createSequentialGroup()
                                .addComponent(jLabelLookupDistribution)
                                .addGap(319, 319, 319))
                            .addGroup(jPanelInputLayout.createSequentialGroup()
                                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelClusterNodes)
                                    .addComponent(jLabelDuration)
                                    .addComponent(jLabelJoinDistribution)
                                    .addComponent(jLabelHashSize)
                                    .addComponent(jLabelClusters)
                                    .addComponent(jLabelLeaveDistribution)
                                    .addComponent(jLabelStoreDistribution)
                                    .addComponent(jLabelNumLookup))
                                .addGap(19, 19, 19)
                                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxStoreDistribution, 0, 327, Short.MAX_VALUE)
                                    .addComponent(jTextFieldNumStore, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                    .addComponent(jComboBoxLookupDistribution, 0, 327, Short.MAX_VALUE)
                                    .addComponent(jTextFieldNumLookup, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                    .addComponent(jComboBoxLeaveDistribution, GroupLayout.Alignment.TRAILING, 0, 327, Short.MAX_VALUE)
                                    .addComponent(jTextFieldClusters, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                    .addComponent(jComboBoxJoinDistribution, 0, 327, Short.MAX_VALUE)
                                    .addComponent(jTextFieldHashSize, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                    .addComponent(jTextFieldNodes, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                                    .addGroup(jPanelInputLayout.createSequentialGroup()
                                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jSpinnerHours)
                                            .addComponent(jSpinnerMinutes)
                                            .addComponent(jSpinnerSeconds))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelHours)
                                            .addComponent(jLabelMinutes)
                                            .addComponent(jLabelSeconds))
                                        .addGap(112, 112, 112)))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonJoinConfigure)
                            .addComponent(jButtonLeaveConfigure)
                            .addComponent(jButtonStoreConfigure)
                            .addComponent(jButtonLookupConfigure))
                        .addGap(86, 86, 86))
                    .addComponent(jButtonParamOk, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically each row is a baseline-aligned group of label and input; a gap preferring 90
        // pixels that may grow without limit pushes Continue to the bottom of the panel.
        jPanelInputLayout.setVerticalGroup(
            jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInputLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitleStep1)
                .addGap(18, 18, 18)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldHashSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelHashSize))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldClusters, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelClusters))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelClusterNodes)
                    .addComponent(jTextFieldNodes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDuration)
                    .addComponent(jLabelHours)
                    .addComponent(jSpinnerHours, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerMinutes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelMinutes))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSeconds)
                    .addComponent(jSpinnerSeconds, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelJoinDistribution)
                    .addComponent(jComboBoxJoinDistribution, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonJoinConfigure))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLeaveDistribution)
                    .addComponent(jButtonLeaveConfigure)
                    .addComponent(jComboBoxLeaveDistribution, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStoreDistribution)
                    .addComponent(jButtonStoreConfigure)
                    .addComponent(jComboBoxStoreDistribution, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelNumStore)
                    .addComponent(jTextFieldNumStore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLookupDistribution)
                    .addComponent(jComboBoxLookupDistribution, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLookupConfigure))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldNumLookup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelNumLookup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 90, Short.MAX_VALUE)
                .addComponent(jButtonParamOk, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tab index 0; the Continue handler later jumps to index 8, so the order in which tabs are
        // added is relied on.
        jTabbedPane.addTab("Input Parameters", jPanelInput);

        // Only boxes ticked at Continue time get their series added by the Continue handler; the
        // others are added when the user ticks them.
        jCheckBoxJoin.setSelected(true);
        jCheckBoxJoin.setText("Join");
        jCheckBoxJoin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxJoinActionPerformed(evt);
            }
        });

        jCheckBoxLeave.setText("Leave");
        // Leave is disabled and unticked, so the leave interval series is never plotted.
        jCheckBoxLeave.setEnabled(false);
        jCheckBoxLeave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLeaveActionPerformed(evt);
            }
        });

        jCheckBoxStore.setText("Store");
        jCheckBoxStore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxStoreActionPerformed(evt);
            }
        });

        jCheckBoxLookup.setText("Lookup");
        jCheckBoxLookup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLookupActionPerformed(evt);
            }
        });

        GroupLayout jPanelDistributionLayout = new GroupLayout(jPanelDistribution);
        jPanelDistribution.setLayout(jPanelDistributionLayout);
        jPanelDistributionLayout.setHorizontalGroup(
            jPanelDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDistributionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxJoin)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLeave)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxStore)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLookup)
                .addContainerGap(463, Short.MAX_VALUE))
            .addComponent(traceViewerDistribution, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelDistributionLayout.setVerticalGroup(
            jPanelDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDistributionLayout.createSequentialGroup()
                .addGroup(jPanelDistributionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxJoin)
                    .addComponent(jCheckBoxLeave)
                    .addComponent(jCheckBoxStore)
                    .addComponent(jCheckBoxLookup))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(traceViewerDistribution, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE))
        );

        // Tab index 1.
        jTabbedPane.addTab("Input Distributions", jPanelDistribution);

        // Read-only model with nine String columns; the types and canEdit arrays are indexed by
        // column, so a new column name needs a matching entry in both arrays or getColumnClass and
        // isCellEditable throw ArrayIndexOutOfBoundsException for it.
        jTableNodes.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Peer", "ID Prefix", "ID Suffix", "Type", "Parent ID Prefix", "Parent ID Suffix", "Join Time", "Leave Time", "Uptime"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Columns keep their own widths and the scroll pane scrolls horizontally instead of
        // squeezing nine columns into the view.
        jTableNodes.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPaneNodes.setViewportView(jTableNodes);

        jButtonOperations.setText("Operations");
        // Enabled only by TableSelectionListener once a row is selected.
        jButtonOperations.setEnabled(false);
        jButtonOperations.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOperationsActionPerformed(evt);
            }
        });

        GroupLayout jPanelNodesLayout = new GroupLayout(jPanelNodes);
        jPanelNodes.setLayout(jPanelNodesLayout);
        jPanelNodesLayout.setHorizontalGroup(
            jPanelNodesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelNodesLayout.createSequentialGroup()
                .addContainerGap(582, Short.MAX_VALUE)
                .addComponent(jButtonOperations)
                .addContainerGap())
            .addComponent(jScrollPaneNodes, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelNodesLayout.setVerticalGroup(
            jPanelNodesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelNodesLayout.createSequentialGroup()
                .addComponent(jScrollPaneNodes, GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonOperations)
                .addContainerGap())
        );

        // Tab index 2.
        jTabbedPane.addTab("Nodes", jPanelNodes);

        // Both boxes start ticked, so both node-ID series are plotted right after Continue.
        jCheckBoxPrefix.setSelected(true);
        jCheckBoxPrefix.setText("Peer prefix distribution");
        jCheckBoxPrefix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxPrefixActionPerformed(evt);
            }
        });

        jCheckBoxSuffix.setSelected(true);
        jCheckBoxSuffix.setText("Peer suffix distribution");
        jCheckBoxSuffix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSuffixActionPerformed(evt);
            }
        });

        GroupLayout jPanelNodesDistributionLayout = new GroupLayout(jPanelNodesDistribution);
        jPanelNodesDistribution.setLayout(jPanelNodesDistributionLayout);
        jPanelNodesDistributionLayout.setHorizontalGroup(
            jPanelNodesDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNodesDistributionLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPrefix)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSuffix)
                .addContainerGap(405, Short.MAX_VALUE))
            .addComponent(traceViewerNodesDistribution, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelNodesDistributionLayout.setVerticalGroup(
            jPanelNodesDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelNodesDistributionLayout.createSequentialGroup()
                .addGroup(jPanelNodesDistributionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxPrefix)
                    .addComponent(jCheckBoxSuffix))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(traceViewerNodesDistribution, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE))
        );

        // Tab index 3.
        jTabbedPane.addTab("Nodes Distribution", jPanelNodesDistribution);

        // Seven read-only String columns, filled by inputData.setOperationsTable in the Continue
        // handler.
        jTableOperations.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Time", "Node ID Prefix", "Node ID Suffix", "Type", "Param ID Prefix", "Param ID Suffix", "Param Value"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTableOperations.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPaneOperations.setViewportView(jTableOperations);

        GroupLayout jPanelOperationsLayout = new GroupLayout(jPanelOperations);
        jPanelOperations.setLayout(jPanelOperationsLayout);
        jPanelOperationsLayout.setHorizontalGroup(
            jPanelOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneOperations, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelOperationsLayout.setVerticalGroup(
            jPanelOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneOperations, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        // Tab index 4.
        jTabbedPane.addTab("Operations", jPanelOperations);

        // Only the join rate is plotted by default; store and lookup appear when ticked.
        jCheckBoxJoinRate.setSelected(true);
        jCheckBoxJoinRate.setText("Global join rate");
        jCheckBoxJoinRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxJoinRateActionPerformed(evt);
            }
        });

        jCheckBoxLeaveRate.setText("Global leave rate");
        // Disabled and unticked, so the leave-rate series is built but never shown.
        jCheckBoxLeaveRate.setEnabled(false);
        jCheckBoxLeaveRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLeaveRateActionPerformed(evt);
            }
        });

        jCheckBoxStoreRate.setText("Global store rate");
        jCheckBoxStoreRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxStoreRateActionPerformed(evt);
            }
        });

        jCheckBoxLookupRate.setText("Global lookup rate");
        jCheckBoxLookupRate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLookupRateActionPerformed(evt);
            }
        });

        GroupLayout jPanelOperationsDistributionLayout = new GroupLayout(jPanelOperationsDistribution);
        jPanelOperationsDistribution.setLayout(jPanelOperationsDistributionLayout);
        jPanelOperationsDistributionLayout.setHorizontalGroup(
            jPanelOperationsDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOperationsDistributionLayout.createSequentialGroup()
                .addComponent(jCheckBoxJoinRate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLeaveRate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxStoreRate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxLookupRate)
                .addContainerGap(259, Short.MAX_VALUE))
            .addComponent(traceViewerOpDistribution, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelOperationsDistributionLayout.setVerticalGroup(
            jPanelOperationsDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOperationsDistributionLayout.createSequentialGroup()
                .addGroup(jPanelOperationsDistributionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxJoinRate)
                    .addComponent(jCheckBoxLeaveRate)
                    .addComponent(jCheckBoxStoreRate)
                    .addComponent(jCheckBoxLookupRate))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(traceViewerOpDistribution, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE))
        );

        // Tab index 5.
        jTabbedPane.addTab("Operations Rate", jPanelOperationsDistribution);

        // Six read-only String columns, filled by inputData.setDHTTable.
        jTableDHTValues.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Store Request Time", "Node ID Prefix", "Node ID Suffix", "Key Prefix", "Key Suffix", "Value"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTableDHTValues.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPaneDHTValues.setViewportView(jTableDHTValues);

        GroupLayout jPanelDHTValuesLayout = new GroupLayout(jPanelDHTValues);
        jPanelDHTValues.setLayout(jPanelDHTValuesLayout);
        jPanelDHTValuesLayout.setHorizontalGroup(
            jPanelDHTValuesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneDHTValues, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelDHTValuesLayout.setVerticalGroup(
            jPanelDHTValuesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneDHTValues, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        // Tab index 6.
        jTabbedPane.addTab("DHT Values", jPanelDHTValues);

        jCheckBoxKeysPrefix.setSelected(true);
        jCheckBoxKeysPrefix.setText("Keys prefix");
        jCheckBoxKeysPrefix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxKeysPrefixActionPerformed(evt);
            }
        });

        jCheckBoxKeysSuffix.setSelected(true);
        jCheckBoxKeysSuffix.setText("Keys suffix");
        jCheckBoxKeysSuffix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxKeysSuffixActionPerformed(evt);
            }
        });

        GroupLayout jPanelDHTDistributionLayout = new GroupLayout(jPanelDHTDistribution);
        jPanelDHTDistribution.setLayout(jPanelDHTDistributionLayout);
        jPanelDHTDistributionLayout.setHorizontalGroup(
            jPanelDHTDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDHTDistributionLayout.createSequentialGroup()
                .addComponent(jCheckBoxKeysPrefix)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxKeysSuffix)
                .addGap(521, 521, 521))
            .addComponent(traceViewerDHTDistribution, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelDHTDistributionLayout.setVerticalGroup(
            jPanelDHTDistributionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelDHTDistributionLayout.createSequentialGroup()
                .addGroup(jPanelDHTDistributionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxKeysPrefix)
                    .addComponent(jCheckBoxKeysSuffix))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(traceViewerDHTDistribution, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE))
        );

        // Tab index 7.
        jTabbedPane.addTab("Keys Distribution", jPanelDHTDistribution);

        jLabelTitleSimulator.setFont(new java.awt.Font("Segoe UI", 1, 15));
        jLabelTitleSimulator.setForeground(new java.awt.Color(51, 51, 255));
        jLabelTitleSimulator.setText("Configure and run the scenario in PeerFactSim");

        jButtonSimulate.setText("Run");
        // Run stays disabled until the Continue handler has built inputData, which the worker
        // needs.
        jButtonSimulate.setEnabled(false);
        jButtonSimulate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSimulateActionPerformed(evt);
            }
        });

        jTextAreaSim.setColumns(20);
        // Read-only sink for everything written to System.out and System.err once the pipes are in
        // place.
        jTextAreaSim.setEditable(false);
        jTextAreaSim.setRows(5);
        jScrollPaneSim.setViewportView(jTextAreaSim);

        // Clicking sets DataCollector's verbose flag; the box's state when a run ends decides
        // whether the peers inspector is filled.
        jCheckBoxVerbose.setText("Collect verbose simulation data for the Peers Inspector (requires a high amount of available memory)");
        jCheckBoxVerbose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxVerboseActionPerformed(evt);
            }
        });

        GroupLayout jPanelSimulatorLayout = new GroupLayout(jPanelSimulator);
        jPanelSimulator.setLayout(jPanelSimulatorLayout);
        jPanelSimulatorLayout.setHorizontalGroup(
            jPanelSimulatorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSimulatorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSimulatorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneSim, GroupLayout.DEFAULT_SIZE, 659, Short.MAX_VALUE)
                    .addComponent(jButtonSimulate, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTitleSimulator)
                    .addComponent(jCheckBoxVerbose))
                .addContainerGap())
        );
        jPanelSimulatorLayout.setVerticalGroup(
            jPanelSimulatorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSimulatorLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTitleSimulator)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSimulate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxVerbose)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPaneSim, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab index 8: the number of tabs added before this one is what makes
        // jTabbedPane.setSelectedIndex(8) in the Continue handler land here, so inserting a tab
        // earlier would send the user to a different tab.
        jTabbedPane.addTab("Simulator", jPanelSimulator);

        // Single selection lets the cluster listener take getMinSelectionIndex as the one chosen
        // cluster.
        jListCluster.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPaneCluster.setViewportView(jListCluster);

        jLabelCluster.setText("Select cluster:");

        // Single selection keeps getSelectedIndex equal to the one peer shown in the inspector.
        jListPeer.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPanePeer.setViewportView(jListPeer);

        jLabelPeer.setText("Select peer:");

        jLabelPeerID.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelPeerID.setText("Select a peer");

        jLabelPeerInspectorGeneralName.setText("Name:");

        jLabelPeerInspectorGeneralPrefix.setText("ID prefix:");

        jLabelPeerInspectorGeneralSuffix.setText("ID suffix:");

        jLabelPeerInspectorGeneralType.setText("Type:");

        jLabelPeerInspectorSuperPrefix.setText("Super peer ID prefix:");

        jLabelPeerInspectorGeneralSuperSuffix.setText("Super peer ID suffix:");

        // The General tab only displays values set by updateInspector, so all six fields are
        // read-only.
        jTextFieldPeerInspectorGeneralSuperPrefix.setEditable(false);

        jTextFieldPeerInspectorGeneralName.setEditable(false);

        jTextFieldPeerInspectorGeneralPrefix.setEditable(false);

        jTextFieldPeerInspectorGeneralSuffix.setEditable(false);

        jTextFieldPeerInspectorGeneralType.setEditable(false);

        jTextFieldPeerInspectorGeneralSuperSuffix.setEditable(false);

        GroupLayout jPanelPeerInspectorGeneralLayout = new GroupLayout(jPanelPeerInspectorGeneral);
        jPanelPeerInspectorGeneral.setLayout(jPanelPeerInspectorGeneralLayout);
        jPanelPeerInspectorGeneralLayout.setHorizontalGroup(
            jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelPeerInspectorGeneralLayout.createSequentialGroup()
                        .addComponent(jLabelPeerInspectorGeneralSuperSuffix)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldPeerInspectorGeneralSuperSuffix, GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE))
                    .addGroup(jPanelPeerInspectorGeneralLayout.createSequentialGroup()
                        .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelPeerInspectorSuperPrefix)
                            .addComponent(jLabelPeerInspectorGeneralName)
                            .addComponent(jLabelPeerInspectorGeneralPrefix)
                            .addComponent(jLabelPeerInspectorGeneralSuffix)
                            .addComponent(jLabelPeerInspectorGeneralType))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldPeerInspectorGeneralName, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                            .addComponent(jTextFieldPeerInspectorGeneralSuperPrefix, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                            .addComponent(jTextFieldPeerInspectorGeneralPrefix, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                            .addComponent(jTextFieldPeerInspectorGeneralSuffix, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                            .addComponent(jTextFieldPeerInspectorGeneralType, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelPeerInspectorGeneralLayout.setVerticalGroup(
            jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorGeneralName)
                    .addComponent(jTextFieldPeerInspectorGeneralName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorGeneralPrefix)
                    .addComponent(jTextFieldPeerInspectorGeneralPrefix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorGeneralSuffix)
                    .addComponent(jTextFieldPeerInspectorGeneralSuffix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorGeneralType)
                    .addComponent(jTextFieldPeerInspectorGeneralType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorSuperPrefix)
                    .addComponent(jTextFieldPeerInspectorGeneralSuperPrefix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeerInspectorGeneralLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeerInspectorGeneralSuperSuffix)
                    .addComponent(jTextFieldPeerInspectorGeneralSuperSuffix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(268, Short.MAX_VALUE))
        );

        jTabbedPanePeerInspector.addTab("General", jPanelPeerInspectorGeneral);

        jTreePeerInspectorNodeOperations.setShowsRootHandles(true);
        jScrollPanePeerInspectorTreeNodeOperations.setViewportView(jTreePeerInspectorNodeOperations);

        // Starts with no rows or columns; setNodeOperationsTable fills it for the chosen peer.
        jTablePeerInspectorNodeOperations.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jTablePeerInspectorNodeOperations.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPanePeerInspectorTableNodeOperations.setViewportView(jTablePeerInspectorNodeOperations);

        jLabelPeerInspectorOperations.setText("Configured operations:");

        GroupLayout jPanelPeerInspectorOperationsLayout = new GroupLayout(jPanelPeerInspectorOperations);
        jPanelPeerInspectorOperations.setLayout(jPanelPeerInspectorOperationsLayout);
        jPanelPeerInspectorOperationsLayout.setHorizontalGroup(
            jPanelPeerInspectorOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelPeerInspectorOperationsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorOperationsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPanePeerInspectorTableNodeOperations, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                    .addComponent(jScrollPanePeerInspectorTreeNodeOperations, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                    .addComponent(jLabelPeerInspectorOperations, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        jPanelPeerInspectorOperationsLayout.setVerticalGroup(
            jPanelPeerInspectorOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorOperationsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPeerInspectorOperations)
                .addGap(1, 1, 1)
                .addComponent(jScrollPanePeerInspectorTableNodeOperations, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPanePeerInspectorTreeNodeOperations, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPanePeerInspector.addTab("Operations", jPanelPeerInspectorOperations);

        jLabelPeerInspectorRequests.setText("Received requests:");

        jTreePeerInspectorNodeRequests.setShowsRootHandles(true);
        jScrollPanePeerInspectorTreeNodeRequests.setViewportView(jTreePeerInspectorNodeRequests);

        GroupLayout jPanelPeerInspectorRequestsLayout = new GroupLayout(jPanelPeerInspectorRequests);
        jPanelPeerInspectorRequests.setLayout(jPanelPeerInspectorRequestsLayout);
        jPanelPeerInspectorRequestsLayout.setHorizontalGroup(
            jPanelPeerInspectorRequestsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorRequestsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorRequestsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPanePeerInspectorTreeNodeRequests, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                    .addComponent(jLabelPeerInspectorRequests))
                .addContainerGap())
        );
        jPanelPeerInspectorRequestsLayout.setVerticalGroup(
            jPanelPeerInspectorRequestsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorRequestsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPeerInspectorRequests)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPanePeerInspectorTreeNodeRequests, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPanePeerInspector.addTab("Requests", jPanelPeerInspectorRequests);

        jLabelPeerInspectorRoutingTable.setText("Routing table changes:");

        jTreePeerInspectorNodeRoutingTable.setShowsRootHandles(true);
        jScrollPanePeerInspectorTreeNodeRoutingTable.setViewportView(jTreePeerInspectorNodeRoutingTable);

        GroupLayout jPanelPeerInspectorRoutingTableLayout = new GroupLayout(jPanelPeerInspectorRoutingTable);
        jPanelPeerInspectorRoutingTable.setLayout(jPanelPeerInspectorRoutingTableLayout);
        jPanelPeerInspectorRoutingTableLayout.setHorizontalGroup(
            jPanelPeerInspectorRoutingTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorRoutingTableLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorRoutingTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelPeerInspectorRoutingTable)
                    .addComponent(jScrollPanePeerInspectorTreeNodeRoutingTable, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelPeerInspectorRoutingTableLayout.setVerticalGroup(
            jPanelPeerInspectorRoutingTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorRoutingTableLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPeerInspectorRoutingTable)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPanePeerInspectorTreeNodeRoutingTable, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPanePeerInspector.addTab("Routing Table", jPanelPeerInspectorRoutingTable);

        jLabelPeerInspectorHashTable.setText("Hash table changes:");

        jTreePeerInspectorNodeHashTable.setShowsRootHandles(true);
        jScrollPanePeerInspectorTreeNodeHashTable.setViewportView(jTreePeerInspectorNodeHashTable);

        GroupLayout jPanelPeerInspectorHashTableLayout = new GroupLayout(jPanelPeerInspectorHashTable);
        jPanelPeerInspectorHashTable.setLayout(jPanelPeerInspectorHashTableLayout);
        jPanelPeerInspectorHashTableLayout.setHorizontalGroup(
            jPanelPeerInspectorHashTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorHashTableLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeerInspectorHashTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelPeerInspectorHashTable)
                    .addComponent(jScrollPanePeerInspectorTreeNodeHashTable, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelPeerInspectorHashTableLayout.setVerticalGroup(
            jPanelPeerInspectorHashTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeerInspectorHashTableLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPeerInspectorHashTable)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPanePeerInspectorTreeNodeHashTable, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPanePeerInspector.addTab("Hash Table", jPanelPeerInspectorHashTable);

        GroupLayout jPanelPeersInspectorLayout = new GroupLayout(jPanelPeersInspector);
        jPanelPeersInspector.setLayout(jPanelPeersInspectorLayout);
        jPanelPeersInspectorLayout.setHorizontalGroup(
            jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeersInspectorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelPeersInspectorLayout.createSequentialGroup()
                        .addComponent(jScrollPaneCluster, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPanePeer, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelPeersInspectorLayout.createSequentialGroup()
                        .addComponent(jLabelCluster)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelPeer)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPanePeerInspector, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)
                    .addComponent(jLabelPeerID))
                .addContainerGap())
        );
        jPanelPeersInspectorLayout.setVerticalGroup(
            jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelPeersInspectorLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCluster)
                    .addComponent(jLabelPeer)
                    .addComponent(jLabelPeerID))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelPeersInspectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPanePeerInspector, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
                    .addComponent(jScrollPanePeer, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
                    .addComponent(jScrollPaneCluster, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Tab index 9; its lists stay empty unless a run finishes with verbose collection ticked.
        jTabbedPane.addTab("Peers Inspector", jPanelPeersInspector);

        GroupLayout jPanelSuccessfulOperationsLayout = new GroupLayout(jPanelSuccessfulOperations);
        jPanelSuccessfulOperations.setLayout(jPanelSuccessfulOperationsLayout);
        jPanelSuccessfulOperationsLayout.setHorizontalGroup(
            jPanelSuccessfulOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerResultOperations, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelSuccessfulOperationsLayout.setVerticalGroup(
            jPanelSuccessfulOperationsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerResultOperations, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        // Tab indices 10 to 13 hold the result charts, which stay empty until displayResults adds
        // series after a successful run.
        jTabbedPane.addTab("Operations Success Ratio", jPanelSuccessfulOperations);

        GroupLayout jPanelHopNumStatsLayout = new GroupLayout(jPanelHopNumStats);
        jPanelHopNumStats.setLayout(jPanelHopNumStatsLayout);
        jPanelHopNumStatsLayout.setHorizontalGroup(
            jPanelHopNumStatsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerHopNumStat, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelHopNumStatsLayout.setVerticalGroup(
            jPanelHopNumStatsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerHopNumStat, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Hop Number Statistics", jPanelHopNumStats);

        GroupLayout jPanelDurationStatsLayout = new GroupLayout(jPanelDurationStats);
        jPanelDurationStats.setLayout(jPanelDurationStatsLayout);
        jPanelDurationStatsLayout.setHorizontalGroup(
            jPanelDurationStatsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerDurationStat, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelDurationStatsLayout.setVerticalGroup(
            jPanelDurationStatsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerDurationStat, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Operation Duration", jPanelDurationStats);

        GroupLayout jPanelGlobalRoutingEntriesLayout = new GroupLayout(jPanelGlobalRoutingEntries);
        jPanelGlobalRoutingEntries.setLayout(jPanelGlobalRoutingEntriesLayout);
        jPanelGlobalRoutingEntriesLayout.setHorizontalGroup(
            jPanelGlobalRoutingEntriesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerGlobalRoutingEntries, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)
        );
        jPanelGlobalRoutingEntriesLayout.setVerticalGroup(
            jPanelGlobalRoutingEntriesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerGlobalRoutingEntries, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Routing Entries Statistics", jPanelGlobalRoutingEntries);

        jMenuFile.setText("File");

        // Alt+F4 triggers the same System.exit as clicking the menu item.
        jMenuItemExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar.add(jMenuFile);

        setJMenuBar(jMenuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSeparator, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 820, Short.MAX_VALUE)
            .addComponent(jTabbedPane, GroupLayout.PREFERRED_SIZE, 820, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 501, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sizes the window to its preferred layout, bounded below by the minimum size set
        // earlier.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the settings of whichever lookup distribution object is current; choosing another type
     * in the combo box replaces that object, so settings made here before the change are lost.
     */
    private void jButtonLookupConfigureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLookupConfigureActionPerformed
        lookupDistribution.configure();
}//GEN-LAST:event_jButtonLookupConfigureActionPerformed

    /**
     * Reads every field, builds MainInputData and prepares all preview series and tables; it must
     * run before Run, which is enabled only at the end of this method.
     */
    private void jButtonParamOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonParamOkActionPerformed
        
        // Fetch user input
        try {
            // Any failure inside the try, such as a non-numeric field, a hash size above 127 or a
            // wrong spinner value type, returns without a message and leaves the previous
            // inputData, charts and buttons as they were.
            this.inputData = new MainInputData(Byte.parseByte(jTextFieldHashSize.getText()),
                                               Integer.parseInt(jTextFieldClusters.getText()),
                                               Integer.parseInt(jTextFieldNodes.getText()),
                                               ((Integer)jSpinnerHours.getModel().getValue()),
                                               ((Byte)jSpinnerMinutes.getModel().getValue()),
                                               ((Byte)jSpinnerSeconds.getModel().getValue()),
                                               joinDistribution,
                                               leaveDistribution,
                                               storeDistribution,
                                               lookupDistribution,
                                               Integer.parseInt(jTextFieldNumStore.getText()),
                                               Integer.parseInt(jTextFieldNumLookup.getText()));
        }
        catch (Exception e) {
            return;
        }
                                               
        // Configure information distribution in TraceViewer
        int[] timeLimitPoints = { inputData.getTimePoint(inputData.getSimulationDuration(), 100), 
                                  inputData.getTimePoint(inputData.getOperationsDuration(), 100) };
        // Entries pair by index with timeLimitPoints: the first marker labels the end of the
        // simulation, the second the end of operations.
        String[] timeLimitStr = { "End of simulation", "End of operations" };
                
        // The title doubles as the key that jCheckBoxJoinActionPerformed passes to removeData, so
        // "Join" must match there; each series below has the same pairing with its own check box
        // handler.
        this.joinDistributionData = new TraceViewerData("Join", 
                                                        "Interval", "s", 
                                                        "Nodes", "no", 
                                                        HierarchicalKademliaConfig.TIME_SECOND, 
                                                        Color.GREEN, 
                                                        inputData.getJoinInterval());

        // Built on every Continue even though the leave check box cannot be ticked.
        this.leaveDistributionData = new TraceViewerData("Leave", 
                                                         "Interval", "s",
                                                         "Nodes", "no", 
                                                         HierarchicalKademliaConfig.TIME_SECOND,
                                                         Color.RED, 
                                                         inputData.getLeaveInterval());
        
        this.storeDistributionData = new TraceViewerData("Store", 
                                                         "Interval", "s",
                                                         "Nodes", "no", 
                                                         HierarchicalKademliaConfig.TIME_SECOND, 
                                                         Color.YELLOW, 
                                                         inputData.getStoreInterval());

        this.lookupDistributionData = new TraceViewerData("Lookup", 
                                                          "Interval", "s",
                                                          "Nodes", "no", 
                                                          HierarchicalKademliaConfig.TIME_SECOND, 
                                                          Color.CYAN, 
                                                          inputData.getLookupInterval());

        // Keyed "Peers Prefix" for removeData; axis points and bin data come from inputData, like
        // every series here.
        this.nodesPrefixDistributionData = new TraceViewerData("Peers Prefix", 
                                                               "Hash Space", "Node ID",
                                                               "Nodes", "no",
                                                               inputData.getNodeDistributionAxisPoints(5),
                                                               Color.CYAN, 
                                                               inputData.getNodePrefixDistributionData(128));
        
        this.nodesSuffixDistributionData = new TraceViewerData("Peers Suffix", 
                                                               "Hash Space", "Node ID",
                                                               "Nodes", "no",
                                                               inputData.getNodeDistributionAxisPoints(5),
                                                               Color.ORANGE, 
                                                               inputData.getNodeSuffixDistributionData(128));
        
        // Rate series use the operations-rate axis from inputData plus the two time markers above;
        // "Join Operations" is the removal key.
        this.opJoinDistributionData = new TraceViewerData("Join Operations", 
                                                          inputData.getOperationsRateAxisUnit(), "Operations Rate",
                                                          "1/h", 
                                                          inputData.getOperationRateAxisPoints(),
                                                          timeLimitPoints,
                                                          timeLimitStr,
                                                          Color.GREEN, 
                                                          inputData.getOpJoinRateData(100, HierarchicalKademliaConfig.TIME_HOUR));

        this.opLeaveDistributionData = new TraceViewerData("Leave Operations", 
                                                           inputData.getOperationsRateAxisUnit(), "Operations Rate",
                                                           "1/h", 
                                                           inputData.getOperationRateAxisPoints(),
                                                           timeLimitPoints,
                                                           timeLimitStr,
                                                           Color.RED, 
                                                           inputData.getOpLeaveRateData(100, HierarchicalKademliaConfig.TIME_HOUR));

        this.opStoreDistributionData = new TraceViewerData("Store Operations", 
                                                           inputData.getOperationsRateAxisUnit(), "Operations Rate",
                                                           "1/h", 
                                                           inputData.getOperationRateAxisPoints(),
                                                           timeLimitPoints,
                                                           timeLimitStr,
                                                           Color.YELLOW, 
                                                           inputData.getOpStoreRateData(100, HierarchicalKademliaConfig.TIME_HOUR));

        this.opLookupDistributionData = new TraceViewerData("Lookup Operations", 
                                                            inputData.getOperationsRateAxisUnit(), "Operations Rate",
                                                            "1/h", 
                                                            inputData.getOperationRateAxisPoints(),
                                                            timeLimitPoints,
                                                            timeLimitStr,
                                                            Color.CYAN, 
                                                            inputData.getOpLookupRateData(100, HierarchicalKademliaConfig.TIME_HOUR));

        // Key series use the same axis-points helper as the node series but count key-value pairs;
        // "Keys Prefix" is the removal key.
        this.keysPrefixDistributionData = new TraceViewerData("Keys Prefix", 
                                                               "Hash Space", "Key ID",
                                                               "Key-value Pairs", "no",
                                                               inputData.getNodeDistributionAxisPoints(5),
                                                               Color.CYAN, 
                                                               inputData.getKeysPrefixDistributionData(128));
        
        this.keysSuffixDistributionData = new TraceViewerData("Keys Suffix", 
                                                               "Hash Space", "Key ID",
                                                               "Key-value Pairs", "no",
                                                               inputData.getNodeDistributionAxisPoints(5),
                                                               Color.ORANGE, 
                                                               inputData.getKeysSuffixDistributionData(128));

        // Add the active data to the displayed graphs
        if (jCheckBoxJoin.isSelected()) {
            // Only series whose box is ticked now are plotted; unticked ones wait for their check
            // box handler.
            traceViewerDistribution.addData(joinDistributionData);
        }
        if (jCheckBoxLeave.isSelected()) {
            traceViewerDistribution.addData(leaveDistributionData);
        }
        if (jCheckBoxStore.isSelected()) {
            traceViewerDistribution.addData(storeDistributionData);
        }
        if (jCheckBoxLookup.isSelected()) {
            traceViewerDistribution.addData(lookupDistributionData);
        }
        
        if (jCheckBoxPrefix.isSelected()) {
            traceViewerNodesDistribution.addData(nodesPrefixDistributionData);
        }
        if (jCheckBoxSuffix.isSelected()) {
            traceViewerNodesDistribution.addData(nodesSuffixDistributionData);
        }
        
        // Same rule for the operation-rate series on the Operations Rate tab.
        if (jCheckBoxJoinRate.isSelected()) {
            traceViewerOpDistribution.addData(opJoinDistributionData);
        }
        if (jCheckBoxLeaveRate.isSelected()) {
            traceViewerOpDistribution.addData(opLeaveDistributionData);
        }
        if (jCheckBoxStoreRate.isSelected()) {
            traceViewerOpDistribution.addData(opStoreDistributionData);
        }
        if (jCheckBoxLookupRate.isSelected()) {
            traceViewerOpDistribution.addData(opLookupDistributionData);
        }
        
        if (jCheckBoxKeysPrefix.isSelected()) {
            traceViewerDHTDistribution.addData(keysPrefixDistributionData);
        }
        if (jCheckBoxKeysSuffix.isSelected()) {
            traceViewerDHTDistribution.addData(keysSuffixDistributionData);
        }

        // Display the node table
        inputData.setNodesTable(jTableNodes);
        
        // Set the table of input data operations
        inputData.setOperationsTable(jTableOperations);
        
        // Set the table of generated DHT values
        inputData.setDHTTable(jTableDHTValues);

        // Enable the operations button if an existing node is selected
        jTableNodes.getSelectionModel().addListSelectionListener(new TableSelectionListener());
        
        // Enable the simulation button
        jButtonSimulate.setEnabled(true);
        
        // Select the simulator tab
        jTabbedPane.setSelectedIndex(8);
        
    }//GEN-LAST:event_jButtonParamOkActionPerformed

    private void jComboBoxJoinDistributionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxJoinDistributionActionPerformed
        // Each change builds a fresh distribution with a starting value of 1000 joins per hour,
        // discarding anything configured on the previous object.
        switch (jComboBoxJoinDistribution.getSelectedIndex()) {
            case 0: // Periodic
                joinDistribution = new PeriodicDistribution(1000.0, this, "Join per hour:", new PerHourDistributionProcessingEquation());
                break;
            case 1: // Poisson
                joinDistribution = new PoissonDistribution(1000.0, this, "Mean join per hour:", new PerHourDistributionProcessingEquation());
                break;
        }
    }//GEN-LAST:event_jComboBoxJoinDistributionActionPerformed

    private void jComboBoxLeaveDistributionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxLeaveDistributionActionPerformed
        // Reachable only if the leave combo is enabled, which nothing in this class does.
        switch (jComboBoxLeaveDistribution.getSelectedIndex()) {
            case 0: // Periodic
                leaveDistribution = new PeriodicDistribution(100.0, this, "Leave per hour:", new PerHourDistributionProcessingEquation());
                break;
            case 1: // Poisson
                leaveDistribution = new PoissonDistribution(100.0, this, "Mean leave per hour:", new PerHourDistributionProcessingEquation());
                break;
        }
    }//GEN-LAST:event_jComboBoxLeaveDistributionActionPerformed

    private void jComboBoxStoreDistributionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxStoreDistributionActionPerformed
        // Either store type restarts at a 2-minute interval, the same as the constructor default.
        switch (jComboBoxStoreDistribution.getSelectedIndex()) {
            case 0: // Periodic
                storeDistribution = new PeriodicDistribution(2.0, this, "Interval between store (min):", new MinuteIntervalDistributionProcessingEquation());
                break;
            case 1: // Poisson
                storeDistribution = new PoissonDistribution(2.0, this, "Mean interval between store (min):", new MinuteIntervalDistributionProcessingEquation());
                break;
        }
    }//GEN-LAST:event_jComboBoxStoreDistributionActionPerformed

    private void jComboBoxLookupDistributionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxLookupDistributionActionPerformed
        // Either lookup type restarts at a 20-minute interval.
        switch (jComboBoxLookupDistribution.getSelectedIndex()) {
            case 0: // Periodic
                lookupDistribution = new PeriodicDistribution(20.0, this, "Interval between lookup (min):", new MinuteIntervalDistributionProcessingEquation());
                break;
            case 1: // Poisson
                lookupDistribution = new PoissonDistribution(20.0, this, "Mean interval between lookup (min):", new MinuteIntervalDistributionProcessingEquation());
                break;
        }
    }//GEN-LAST:event_jComboBoxLookupDistributionActionPerformed

    private void jCheckBoxJoinActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxJoinActionPerformed
        // Ticking re-adds the series built by Continue; unticking removes it by its title "Join".
        if (jCheckBoxJoin.isSelected()) {
            traceViewerDistribution.addData(joinDistributionData);
        }
        else {
            traceViewerDistribution.removeData("Join");
        }
    }//GEN-LAST:event_jCheckBoxJoinActionPerformed

    private void jCheckBoxLeaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLeaveActionPerformed
        if (jCheckBoxLeave.isSelected()) {
            traceViewerDistribution.addData(leaveDistributionData);
        }
        else {
            traceViewerDistribution.removeData("Leave");
        }
    }//GEN-LAST:event_jCheckBoxLeaveActionPerformed

    private void jCheckBoxStoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxStoreActionPerformed
        if (jCheckBoxStore.isSelected()) {
            traceViewerDistribution.addData(storeDistributionData);
        }
        else {
            traceViewerDistribution.removeData("Store");
        }
    }//GEN-LAST:event_jCheckBoxStoreActionPerformed

    private void jCheckBoxLookupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLookupActionPerformed
        if (jCheckBoxLookup.isSelected()) {
            traceViewerDistribution.addData(lookupDistributionData);
        }
        else {
            traceViewerDistribution.removeData("Lookup");
        }
    }//GEN-LAST:event_jCheckBoxLookupActionPerformed

    /**
     * Opens DialogNodeOp for the selected table row, passing the row index as the node index into
     * inputData; this relies on setNodesTable listing nodes in inputData's order and on the table
     * staying unsorted.
     */
    private void jButtonOperationsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOperationsActionPerformed
        // Get the ID of the selected node
        int index = jTableNodes.getSelectedRow();
        
        // Do not continue if the selected row is -1
        if (-1 == index) {
            // getSelectedRow returns -1 when no row is selected.
            return;
        }
        
        // Display the new operations dialog
        DialogNodeOp dlg = new DialogNodeOp(this, true, inputData, index);
        // The dialog receives inputData itself, so operations it adds go straight into the
        // scenario used by the next run.
        dlg.setVisible(true);
    }//GEN-LAST:event_jButtonOperationsActionPerformed

    private void jCheckBoxPrefixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxPrefixActionPerformed
        if (jCheckBoxPrefix.isSelected()) {
            traceViewerNodesDistribution.addData(nodesPrefixDistributionData);
        }
        else {
            traceViewerNodesDistribution.removeData("Peers Prefix");
        }
    }//GEN-LAST:event_jCheckBoxPrefixActionPerformed

    private void jCheckBoxSuffixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSuffixActionPerformed
        if (jCheckBoxSuffix.isSelected()) {
            traceViewerNodesDistribution.addData(nodesSuffixDistributionData);
        }
        else {
            traceViewerNodesDistribution.removeData("Peers Suffix");
        }
    }//GEN-LAST:event_jCheckBoxSuffixActionPerformed

    private void jCheckBoxJoinRateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxJoinRateActionPerformed
        if (jCheckBoxJoinRate.isSelected()) {
            traceViewerOpDistribution.addData(opJoinDistributionData);
        }
        else {
            traceViewerOpDistribution.removeData("Join Operations");
        }
    }//GEN-LAST:event_jCheckBoxJoinRateActionPerformed

    private void jCheckBoxLeaveRateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLeaveRateActionPerformed
        if (jCheckBoxLeaveRate.isSelected()) {
            traceViewerOpDistribution.addData(opLeaveDistributionData);
        }
        else {
            traceViewerOpDistribution.removeData("Leave Operations");
        }
    }//GEN-LAST:event_jCheckBoxLeaveRateActionPerformed

    private void jCheckBoxStoreRateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxStoreRateActionPerformed
        if (jCheckBoxStoreRate.isSelected()) {
            traceViewerOpDistribution.addData(opStoreDistributionData);
        }
        else {
            traceViewerOpDistribution.removeData("Store Operations");
        }
    }//GEN-LAST:event_jCheckBoxStoreRateActionPerformed

    private void jCheckBoxLookupRateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLookupRateActionPerformed
        if (jCheckBoxLookupRate.isSelected()) {
            traceViewerOpDistribution.addData(opLookupDistributionData);
        }
        else {
            traceViewerOpDistribution.removeData("Lookup Operations");
        }
    }//GEN-LAST:event_jCheckBoxLookupRateActionPerformed

    private void jCheckBoxKeysPrefixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxKeysPrefixActionPerformed
        if (jCheckBoxKeysPrefix.isSelected()) {
            traceViewerDHTDistribution.addData(keysPrefixDistributionData);
        }
        else {
            traceViewerDHTDistribution.removeData("Keys Prefix");
        }
    }//GEN-LAST:event_jCheckBoxKeysPrefixActionPerformed

    private void jCheckBoxKeysSuffixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxKeysSuffixActionPerformed
        if (jCheckBoxKeysSuffix.isSelected()) {
            traceViewerDHTDistribution.addData(keysSuffixDistributionData);
        }
        else {
            traceViewerDHTDistribution.removeData("Keys Suffix");
        }
    }//GEN-LAST:event_jCheckBoxKeysSuffixActionPerformed

    /**
     * Clearing the text area keeps output of earlier runs out of the new log. Disabling Run and
     * Continue stops a second worker or a change of inputData while this one runs; finished()
     * turns them back on.
     */
    private void jButtonSimulateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSimulateActionPerformed
        // Clean the simulator output text area
        jTextAreaSim.setText(null);
        
        // Disable the start buttons
        jButtonSimulate.setEnabled(false);
        jButtonParamOk.setEnabled(false);

        // Start the new simulation thread
        this.simulator = new SimWorker();
        // Starts the worker, whose construct() runs the simulation away from the event thread.
        this.simulator.start();
    }//GEN-LAST:event_jButtonSimulateActionPerformed

    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitActionPerformed
        // Exit on menu item click
        System.exit(0);
    }//GEN-LAST:event_jMenuItemExitActionPerformed

    /**
     * The flag is set on DataCollector when the box is clicked; displayResults reads the box again
     * at the end, so its state then decides whether the inspector lists are filled.
     */
    private void jCheckBoxVerboseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxVerboseActionPerformed
        // Set the verbose status of the data collector
        DataCollector.setVerbose(jCheckBoxVerbose.isSelected());
    }//GEN-LAST:event_jCheckBoxVerboseActionPerformed

    /**
     * Same delegation as the lookup button, for the join distribution.
     */
    private void jButtonJoinConfigureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonJoinConfigureActionPerformed
        joinDistribution.configure();
    }//GEN-LAST:event_jButtonJoinConfigureActionPerformed

    /**
     * Same delegation for leave; the button stays disabled, so this cannot be reached from the
     * window.
     */
    private void jButtonLeaveConfigureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLeaveConfigureActionPerformed
        leaveDistribution.configure();
    }//GEN-LAST:event_jButtonLeaveConfigureActionPerformed

    /**
     * Same delegation for the store distribution.
     */
    private void jButtonStoreConfigureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStoreConfigureActionPerformed
        storeDistribution.configure();
    }//GEN-LAST:event_jButtonStoreConfigureActionPerformed

    /**
     * Runs after a successful simulation: it wraps inputData in a new MainOutputData, feeds it
     * every collected entry, fills the inspector when verbose, and turns DataCollector counters
     * into the result charts.
     */
    private void displayResults() {
        // Generate the output data storage class
        outputData = new MainOutputData(inputData);
        // Hand the entries recorded while verbose to the peers inspector
        for (DataCollectorEntry entry : DataCollector.getEntries()) {
            // Each entry exposes seven name/value slots, copied position by position so
            // entryNames[i] labels entryData[i].
            String[] entryNames = new String[7];
            Object[] entryData = new Object[7];
            for (int slot = 0; slot < 7; slot++) {
                entryNames[slot] = entry.getName(slot);
                entryData[slot] = entry.getValue(slot);
            }
            // The node's overlay ID is split into prefix and suffix, the pair handed to outputData
            // with each entry.
            HierarchicalKademliaOverlayID id = entry.getNode().getHierarchicalKademliaOverlayID();
            outputData.addData(id.getIDPrefix(), id.getIDSuffix(), entry.getTimestamp(), entry.getType(),
                    entryNames, entryData);
        }
        
        // If verbose data collection was enabled, list cluster identifiers in the node inspector
        if (jCheckBoxVerbose.isSelected()) {
            // Without verbose data the cluster list stays empty and no selection listeners are
            // attached, so the inspector cannot be opened.
            populateInspectorClusters();
        }
        
        // Set operations success ratio data
        int[] joinOpData = { DataCollector.getNumOpJoinSuccess(), DataCollector.getNumOpJoinFail() };
        // Each array is {successes, failures}, index-aligned with the names and colors below.
        int[] nodeLookupOpData = { DataCollector.getNumOpNodeLookupSuccess(), DataCollector.getNumOpNodeLookupFail() };
        int[] valueLookupOpData = { DataCollector.getNumOpValueLookupSuccess(), DataCollector.getNumOpValueLookupFail() };
        int[] storeOpData = { DataCollector.getNumOpStoreSuccess(), DataCollector.getNumOpStoreFail() };
        String[] names = { "Successful Operations", "Failed Operations" };
        // Successful counts are drawn in red, failed counts in orange.
        Color[] colors = { Color.RED, Color.ORANGE };
        
        // These titles label the bar groups; no handler removes result series, so nothing else
        // depends on the strings.
        this.resJoinSuccessRatioData = new TraceViewerData("Join Operations",
                                                           names, colors, 
                                                           joinOpData);
        
        this.resNodeLookupSuccessRatioData = new TraceViewerData("NLookup Operations",
                                                           names, colors, 
                                                           nodeLookupOpData);

        this.resValueLookupSuccessRatioData = new TraceViewerData("VLookup Operations",
                                                           names, colors, 
                                                           valueLookupOpData);

        this.resStoreSuccessRatioData = new TraceViewerData("Store Operations",
                                                           names, colors, 
                                                           storeOpData);
        
        // Add the operations success ratio graphs        
        traceViewerResultOperations.addData(resJoinSuccessRatioData);
        // Added in the order join, node lookup, value lookup, store.
        traceViewerResultOperations.addData(resNodeLookupSuccessRatioData);
        traceViewerResultOperations.addData(resValueLookupSuccessRatioData);
        traceViewerResultOperations.addData(resStoreSuccessRatioData);
        
        //
        // Compute statistics
        //
        
        // Compute minimum/maximum/average statistics for routing entries
        DataCollector.computeRoutingEntriesStatistics();
        
        // Hop number data
        double[] hopStatStoreData = { DataCollector.getNumHopsStoreMin(), DataCollector.getNumHopsStoreMax(), DataCollector.getNumHopsStoreAvg() };
        // The routing-entries min, max and average read below are computed by the call above, so
        // that call must precede those getters. Every array here is ordered {min, max, avg} to
        // match the Minimum, Maximum, Average names.
        double[] hopStatNodeLookupData = { DataCollector.getNumHopsNodeLookupMin(), DataCollector.getNumHopsNodeLookupMax(), DataCollector.getNumHopsNodeLookupAvg() };
        double[] hopStatSuperNodeLookupData = { DataCollector.getNumHopsSuperNodeLookupMin(), DataCollector.getNumHopsSuperNodeLookupMax(), DataCollector.getNumHopsSuperNodeLookupAvg() };
        double[] hopStatClusterNodeLookupData = { DataCollector.getNumHopsClusterNodeLookupMin(), DataCollector.getNumHopsClusterNodeLookupMax(), DataCollector.getNumHopsClusterNodeLookupAvg() };
        double[] hopStatValueLookupData = { DataCollector.getNumHopsValueLookupMin(), DataCollector.getNumHopsValueLookupMax(), DataCollector.getNumHopsValueLookupAvg() };
        double[] hopStatSuperValueLookupData = { DataCollector.getNumHopsSuperValueLookupMin(), DataCollector.getNumHopsSuperValueLookupMax(), DataCollector.getNumHopsSuperValueLookupAvg() };
        double[] hopStatClusterValueLookupData = { DataCollector.getNumHopsClusterValueLookupMin(), DataCollector.getNumHopsClusterValueLookupMax(), DataCollector.getNumHopsClusterValueLookupAvg() };
        double[] hopStatData = { DataCollector.getNumHopsMin(), DataCollector.getNumHopsMax(), DataCollector.getNumHopsAvg() };

        // Duration statistics
        double[] durationStatStoreData = { DataCollector.getDurationStoreMin(), DataCollector.getDurationStoreMax(), DataCollector.getDurationStoreAvg() };
        // Duration figures keep the same {min, max, avg} order and are labelled in ms by the
        // series below.
        double[] durationStatNodeLookupData = { DataCollector.getDurationNodeLookupMin(), DataCollector.getDurationNodeLookupMax(), DataCollector.getDurationNodeLookupAvg() };
        double[] durationStatValueLookupData = { DataCollector.getDurationValueLookupMin(), DataCollector.getDurationValueLookupMax(), DataCollector.getDurationValueLookupAvg() };
        double[] durationStatData = { DataCollector.getDurationMin(), DataCollector.getDurationMax(), DataCollector.getDurationAvg() };
        
        // Routing table data
        double[] routingEntriesGlobal = { DataCollector.getRoutingEntriesMin(), DataCollector.getRoutingEntriesMax(), DataCollector.getRoutingEntriesAvg() };
        // Type0 and Type1 routing entries are charted next to the global figure.
        double[] routingEntriesType0 = { DataCollector.getRoutingEntriesType0Min(), DataCollector.getRoutingEntriesType0Max(), DataCollector.getRoutingEntriesType0Avg() };
        double[] routingEntriesType1 = { DataCollector.getRoutingEntriesType1Min(), DataCollector.getRoutingEntriesType1Max(), DataCollector.getRoutingEntriesType1Avg() };
        
        // Generate hop statistic plots
        names = new String[] { "Minimum", "Maximum", "Average", };
        // One name and one color per array slot: yellow minimum, green maximum, red average,
        // shared by the hop and duration charts.
        colors = new Color[] { Color.YELLOW, Color.GREEN, Color.RED, };
        
        // Arguments are title, slot names, axis label, unit, colors and the three values.
        this.resHopNumStatStore = new TraceViewerData("Store", names, "Hop Count", "no", colors, hopStatStoreData);
        this.resHopNumStatNodeLookup = new TraceViewerData("NLookup", names, "Hop Count", "no", colors, hopStatNodeLookupData);
        this.resHopNumStatSuperNodeLookup = new TraceViewerData("Super NLookup", names, "Hop Count", "no", colors, hopStatSuperNodeLookupData);
        this.resHopNumStatClusterNodeLookup = new TraceViewerData("Cluster NLookup", names, "Hop Count", "no", colors, hopStatClusterNodeLookupData);
        this.resHopNumStatValueLookup = new TraceViewerData("VLookup", names, "Hop Count", "no", colors, hopStatValueLookupData);
        this.resHopNumStatSuperValueLookup = new TraceViewerData("Super VLookup", names, "Hop Count", "no", colors, hopStatSuperValueLookupData);
        this.resHopNumStatClusterValueLookup = new TraceViewerData("Cluster VLookup", names, "Hop Count", "no", colors, hopStatClusterValueLookupData);
        this.resHopNumStat = new TraceViewerData("Global", names, "Hop Count", "no", colors, hopStatData);

        // Generate duration statistic plots
        this.resDurationStatStore = new TraceViewerData("Store", names, "Duration", "ms", colors, durationStatStoreData);
        // Duration charts reuse the hop charts' names and colors.
        this.resDurationStatNodeLookup = new TraceViewerData("NLookup", names, "Duration", "ms", colors, durationStatNodeLookupData);
        this.resDurationStatValueLookup = new TraceViewerData("VLookup", names, "Duration", "ms", colors, durationStatValueLookupData);
        this.resDurationStat = new TraceViewerData("Global", names, "Duration", "ms", colors, durationStatData);
        
        // Global and type routing entries plots
        colors = new Color[] { Color.MAGENTA, Color.CYAN, Color.ORANGE, };
        // Routing charts keep the Minimum, Maximum, Average names but switch to magenta, cyan and
        // orange.
        this.resGlobalRoutingEntries = new TraceViewerData("Global", names, "Routing Entries", "no", colors, routingEntriesGlobal);
        this.resType0RoutingEntries = new TraceViewerData("Type0", names, "Routing Entries", "no", colors, routingEntriesType0);
        this.resType1RoutingEntries = new TraceViewerData("Type1", names, "Routing Entries", "no", colors, routingEntriesType1);

        // Add global statistics to their data collector panes
        traceViewerHopNumStat.addData(resHopNumStatStore);
        // Hop charts are added in the order store, node lookup (all, super, cluster), value lookup
        // (all, super, cluster), global.
        traceViewerHopNumStat.addData(resHopNumStatNodeLookup);
        traceViewerHopNumStat.addData(resHopNumStatSuperNodeLookup);
        traceViewerHopNumStat.addData(resHopNumStatClusterNodeLookup);
        traceViewerHopNumStat.addData(resHopNumStatValueLookup);
        traceViewerHopNumStat.addData(resHopNumStatSuperValueLookup);
        traceViewerHopNumStat.addData(resHopNumStatClusterValueLookup);
        traceViewerHopNumStat.addData(resHopNumStat);
        traceViewerDurationStat.addData(resDurationStatStore);
        traceViewerDurationStat.addData(resDurationStatNodeLookup);
        traceViewerDurationStat.addData(resDurationStatValueLookup);
        traceViewerDurationStat.addData(resDurationStat);
        traceViewerGlobalRoutingEntries.addData(resGlobalRoutingEntries);
        traceViewerGlobalRoutingEntries.addData(resType0RoutingEntries);
        traceViewerGlobalRoutingEntries.addData(resType1RoutingEntries);
    }
    
    // Populate the clusters list in the peers inspector
    private void populateInspectorClusters() {
        // Update the list of clusters
        jListCluster.setListData(inputData.getIDPrefixList());

        // Enable the cluster list selection event listener
        jListCluster.getSelectionModel().addListSelectionListener(new ListClustersSelectionListener());

        // Enable the peer list selection event listener
        jListPeer.getSelectionModel().addListSelectionListener(new ListPeersSelectionListener());        
    }
    
    // Set the system look and feel
    // Initialize the main window
    public static void main(final String args[]) {
        // Any failure to install the system look and feel returns from main before a window or
        // batch run starts.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        }
        catch (javax.swing.UnsupportedLookAndFeelException e) {
            return;
        }
        catch (ClassNotFoundException e) {
            return;
        }
        catch (InstantiationException e) {
            return;
        }
        catch (IllegalAccessException e) {
            return;
        }
        
        // Exactly three arguments select batch mode: hash size, cluster count and nodes per
        // cluster, for example 32 100 100, written into the fields as text so the Continue handler
        // parses them as it would typed input.
        if (args.length == 3) {
            // Initialize the main window for non-GUI operation
            System.out.println("HK: "+args[0]+" "+args[1]+"/"+args[2]);
            // The form is built on the main thread and never made visible, which is what
            // finished() checks before calling System.exit.
            MainForm form = new MainForm();
            
            form.jTextFieldHashSize.setText(args[0]);
            form.jTextFieldClusters.setText(args[1]);
            form.jTextFieldNodes.setText(args[2]);
            
            // Simulate a continue button click
            form.jButtonParamOkActionPerformed(null);
            // Run is invoked right after Continue; main then returns and the exit comes from
            // finished().
            form.jButtonSimulateActionPerformed(null);
        }
        else {
            // Initialize the main window for GUI operation
            java.awt.EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // GUI mode builds and shows the window on the event dispatch thread.
                    new MainForm().setVisible(true);
                }
            });
        }
    }
    
    // Swing controls
    // Action buttons
    private javax.swing.JButton jButtonJoinConfigure;
    /**
     * Disabled in initComponents and not enabled anywhere in this class.
     */
    private javax.swing.JButton jButtonLeaveConfigure;
    private javax.swing.JButton jButtonLookupConfigure;
    private javax.swing.JButton jButtonOperations;
    /**
     * Disabled while a simulation runs and re-enabled by finished().
     */
    private javax.swing.JButton jButtonParamOk;
    /**
     * Enabled first by the Continue handler, then toggled around each run.
     */
    private javax.swing.JButton jButtonSimulate;
    private javax.swing.JButton jButtonStoreConfigure;
    
    // Check boxes
    private javax.swing.JCheckBox jCheckBoxJoin;
    private javax.swing.JCheckBox jCheckBoxJoinRate;
    private javax.swing.JCheckBox jCheckBoxKeysPrefix;
    private javax.swing.JCheckBox jCheckBoxKeysSuffix;
    private javax.swing.JCheckBox jCheckBoxLeave;
    private javax.swing.JCheckBox jCheckBoxLeaveRate;
    private javax.swing.JCheckBox jCheckBoxLookup;
    private javax.swing.JCheckBox jCheckBoxLookupRate;
    private javax.swing.JCheckBox jCheckBoxPrefix;
    private javax.swing.JCheckBox jCheckBoxStore;
    private javax.swing.JCheckBox jCheckBoxStoreRate;
    private javax.swing.JCheckBox jCheckBoxSuffix;
    /**
     * Read by displayResults to decide whether to fill the peers inspector.
     */
    private javax.swing.JCheckBox jCheckBoxVerbose;
    
    // Combo boxes
    private javax.swing.JComboBox jComboBoxJoinDistribution;
    private javax.swing.JComboBox jComboBoxLeaveDistribution;
    private javax.swing.JComboBox jComboBoxLookupDistribution;
    private javax.swing.JComboBox jComboBoxStoreDistribution;
    
    // Labels
    private javax.swing.JLabel jLabelCluster;
    private javax.swing.JLabel jLabelClusterNodes;
    private javax.swing.JLabel jLabelClusters;
    private javax.swing.JLabel jLabelDuration;
    private javax.swing.JLabel jLabelHashSize;
    private javax.swing.JLabel jLabelHours;
    private javax.swing.JLabel jLabelJoinDistribution;
    private javax.swing.JLabel jLabelLeaveDistribution;
    private javax.swing.JLabel jLabelLookupDistribution;
    private javax.swing.JLabel jLabelMinutes;
    private javax.swing.JLabel jLabelNumLookup;
    private javax.swing.JLabel jLabelNumStore;
    private javax.swing.JLabel jLabelPeer;
    /**
     * Inspector heading, reset to "Select a peer" whenever no peer is selected.
     */
    private javax.swing.JLabel jLabelPeerID;
    private javax.swing.JLabel jLabelPeerInspectorGeneralName;
    private javax.swing.JLabel jLabelPeerInspectorGeneralPrefix;
    private javax.swing.JLabel jLabelPeerInspectorGeneralSuffix;
    private javax.swing.JLabel jLabelPeerInspectorGeneralSuperSuffix;
    private javax.swing.JLabel jLabelPeerInspectorGeneralType;
    private javax.swing.JLabel jLabelPeerInspectorHashTable;
    private javax.swing.JLabel jLabelPeerInspectorOperations;
    private javax.swing.JLabel jLabelPeerInspectorRequests;
    private javax.swing.JLabel jLabelPeerInspectorRoutingTable;
    private javax.swing.JLabel jLabelPeerInspectorSuperPrefix;
    private javax.swing.JLabel jLabelSeconds;
    private javax.swing.JLabel jLabelStoreDistribution;
    private javax.swing.JLabel jLabelTitleSimulator;
    private javax.swing.JLabel jLabelTitleStep1;
    
    // Lists
    private javax.swing.JList jListCluster;
    /**
     * Row order here is the nodeIndex passed to outputData.
     */
    private javax.swing.JList jListPeer;
    
    // Menubar
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenuItem jMenuItemExit;
    
    // Panels
    private javax.swing.JPanel jPanelPeerInspectorRoutingTable;
    private javax.swing.JPanel jPanelPeerInspectorHashTable;
    private javax.swing.JPanel jPanelDHTDistribution;
    private javax.swing.JPanel jPanelDHTValues;
    private javax.swing.JPanel jPanelDistribution;
    private javax.swing.JPanel jPanelDurationStats;
    private javax.swing.JPanel jPanelGlobalRoutingEntries;
    private javax.swing.JPanel jPanelHopNumStats;
    private javax.swing.JPanel jPanelInput;
    private javax.swing.JPanel jPanelNodes;
    private javax.swing.JPanel jPanelNodesDistribution;
    private javax.swing.JPanel jPanelOperations;
    private javax.swing.JPanel jPanelOperationsDistribution;
    private javax.swing.JPanel jPanelPeerInspectorGeneral;
    private javax.swing.JPanel jPanelPeerInspectorOperations;
    private javax.swing.JPanel jPanelPeerInspectorRequests;
    private javax.swing.JPanel jPanelPeersInspector;
    private javax.swing.JPanel jPanelSimulator;
    private javax.swing.JPanel jPanelSuccessfulOperations;
    
    // Scrollpanes
    private javax.swing.JScrollPane jScrollPaneCluster;
    private javax.swing.JScrollPane jScrollPaneDHTValues;
    private javax.swing.JScrollPane jScrollPaneNodes;
    private javax.swing.JScrollPane jScrollPaneOperations;
    private javax.swing.JScrollPane jScrollPanePeer;
    private javax.swing.JScrollPane jScrollPanePeerInspectorTableNodeOperations;
    private javax.swing.JScrollPane jScrollPanePeerInspectorTreeNodeOperations;
    private javax.swing.JScrollPane jScrollPanePeerInspectorTreeNodeRequests;
    private javax.swing.JScrollPane jScrollPanePeerInspectorTreeNodeRoutingTable;
    private javax.swing.JScrollPane jScrollPanePeerInspectorTreeNodeHashTable;
    private javax.swing.JScrollPane jScrollPaneSim;
    
    // Separator
    private javax.swing.JSeparator jSeparator;
    
    // Spinners
    private javax.swing.JSpinner jSpinnerHours;
    private javax.swing.JSpinner jSpinnerMinutes;
    /**
     * Disabled together with the hours and minutes spinners.
     */
    private javax.swing.JSpinner jSpinnerSeconds;
    
    // Tabbed panes
    private javax.swing.JTabbedPane jTabbedPane;
    /**
     * Hidden at start and whenever the cluster changes or the peer selection empties.
     */
    private javax.swing.JTabbedPane jTabbedPanePeerInspector;
    
    // Tables
    private javax.swing.JTable jTableDHTValues;
    /**
     * Its row order is used as the node index by the Operations button.
     */
    private javax.swing.JTable jTableNodes;
    private javax.swing.JTable jTableOperations;
    /**
     * Filled per peer by setNodeOperationsTable.
     */
    private javax.swing.JTable jTablePeerInspectorNodeOperations;
    
    // Text areas
    private javax.swing.JTextArea jTextAreaSim;

    // Text fields
    private javax.swing.JTextField jTextFieldClusters;
    private javax.swing.JTextField jTextFieldHashSize;
    private javax.swing.JTextField jTextFieldNodes;
    private javax.swing.JTextField jTextFieldNumLookup;
    private javax.swing.JTextField jTextFieldNumStore;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralName;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralPrefix;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralSuffix;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralSuperPrefix;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralSuperSuffix;
    private javax.swing.JTextField jTextFieldPeerInspectorGeneralType;
    
    // Trees
    private javax.swing.JTree jTreePeerInspectorNodeHashTable;
    private javax.swing.JTree jTreePeerInspectorNodeOperations;
    private javax.swing.JTree jTreePeerInspectorNodeRequests;
    private javax.swing.JTree jTreePeerInspectorNodeRoutingTable;

    // Trace viewers
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerDHTDistribution;
    /**
     * Shows the join, leave, store and lookup interval series, added and removed by title.
     */
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerDistribution;
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerDurationStat;
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerGlobalRoutingEntries;
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerHopNumStat;
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerNodesDistribution;
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerOpDistribution;
    /**
     * Receives the four success-ratio series after a successful run.
     */
    private org.ixvanex.p2psim.ui.TraceViewer traceViewerResultOperations;
    
    // Distribution settings
    private Distribution joinDistribution;
    /**
     * Join, store and lookup can be swapped by their combo boxes; leave keeps its constructor
     * object because its combo box is disabled.
     */
    private Distribution leaveDistribution;
    private Distribution storeDistribution;
    private Distribution lookupDistribution;
    
    // Main input data
    private MainInputData inputData;
    
    // Main output data
    private MainOutputData outputData;
    
    // TraceViewer data series
    // Input data distribution
    private TraceViewerData joinDistributionData;
    /**
     * Built on every Continue but never plotted, because its check box is unticked and disabled.
     */
    private TraceViewerData leaveDistributionData;
    private TraceViewerData storeDistributionData;
    private TraceViewerData lookupDistributionData; 
    private TraceViewerData nodesPrefixDistributionData;
    private TraceViewerData nodesSuffixDistributionData;
    private TraceViewerData opJoinDistributionData;
    private TraceViewerData opLeaveDistributionData;
    private TraceViewerData opStoreDistributionData;
    private TraceViewerData opLookupDistributionData;
    private TraceViewerData keysPrefixDistributionData;
    private TraceViewerData keysSuffixDistributionData;
    
    // Results data distribution
    // Operations success ratio
    private TraceViewerData resJoinSuccessRatioData;
    /**
     * Result series are rebuilt on every call to displayResults.
     */
    private TraceViewerData resNodeLookupSuccessRatioData;
    private TraceViewerData resValueLookupSuccessRatioData;
    private TraceViewerData resStoreSuccessRatioData;
    
    // Operation statistics
    private TraceViewerData resHopNumStatStore;
    /**
     * Hop-count series, one per operation kind plus a global one.
     */
    private TraceViewerData resHopNumStatNodeLookup;
    private TraceViewerData resHopNumStatSuperNodeLookup;
    private TraceViewerData resHopNumStatClusterNodeLookup;
    private TraceViewerData resHopNumStatValueLookup;
    private TraceViewerData resHopNumStatSuperValueLookup;
    private TraceViewerData resHopNumStatClusterValueLookup;
    private TraceViewerData resHopNumStat;
    /**
     * Duration series for store, node lookup, value lookup and global.
     */
    private TraceViewerData resDurationStatStore;
    private TraceViewerData resDurationStatNodeLookup;
    private TraceViewerData resDurationStatValueLookup;
    private TraceViewerData resDurationStat;
    
    // Routing entries statistics
    private TraceViewerData resGlobalRoutingEntries;
    /**
     * Routing-entry series, set only after computeRoutingEntriesStatistics has run.
     */
    private TraceViewerData resType0RoutingEntries;
    private TraceViewerData resType1RoutingEntries;
    
    // I/O pipes
    private final PipedInputStream pinOut = new PipedInputStream();
    /**
     * Connected to System.err's pipe in the constructor and polled by readerErr.
     */
    private final PipedInputStream pinErr = new PipedInputStream();
    
    // Output stream reader thread
    private Thread readerOut;
    /**
     * Compared with Thread.currentThread() in StreamReader.run to pick the error-output loop.
     */
    private Thread readerErr;
    
    // Simulator thread
    private SimWorker simulator;
}
