/*
 * Builds a Swing window that turns four configurable random distributions into a synthetic peer
 * churn trace. The constructor lays out the widgets and then creates the initial-arrival, arrival,
 * leave and session distributions, each bound to this frame and to the read-only text field that
 * shows it; the Change buttons call configure on one of them. Calculate reads the limits from the
 * parameter fields and draws per-peer samples. From them it builds arrival times, session-based
 * leave times and randomly chosen departures, writes them to churn.csv and adds the resulting
 * series to the four chart tabs. The distribution fields and numeric fields are state shared by
 * the constructor, the button handlers and the calculation.
 */
package org.ixvanex.p2psim.ui.simchurn;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.ui.TraceViewer;
import org.ixvanex.p2psim.ui.TraceViewerData;
import org.ixvanex.p2psim.ui.distribution.Distribution;
import org.ixvanex.p2psim.ui.distribution.negativebinomial.DistributionNegativeBinomial;
import org.ixvanex.p2psim.ui.distribution.weibull.DistributionWeibull;

/**
 * Holds both the widgets and the results of the last calculation; every handler is an action
 * listener and so runs on the Swing event thread, which is how the fields are read and written
 * without locking.
 */
public class MainForm  extends javax.swing.JFrame {

    private ButtonGroup buttonGroup;
    private JButton jButtonArrival;
    private JButton jButtonCalculate;
    private JButton jButtonInitArrival;
    private JButton jButtonLeave;
    private JButton jButtonSession;
    private JComboBox jComboBoxLeave;
    private JComboBox jComboBoxArrival;
    private JComboBox jComboBoxInitArrival;
    private JComboBox jComboBoxSession;
    private JLabel jLabelArrival;
    private JLabel jLabelArrivalInit;
    private JLabel jLabelArrivalRate;
    private JLabel jLabelInitArrivalRate;
    private JLabel jLabelLeave;
    private JLabel jLabelLeaveRate;
    private JLabel jLabelMaxPeers;
    private JLabel jLabelPeers;
    private JLabel jLabelScenario;
    private JLabel jLabelSessionTime;
    private JLabel jLabelTotalTime;
    private JLabel jLabelTransTime;
    private JMenuBar jMenuBar;
    private JMenu jMenuFile;
    private JMenuItem jMenuItemClose;
    private JPanel jPanelChurn;
    private JPanel jPanelInput;
    private JPanel jPanelInterChurn;
    private JPanel jPanelPeers;
    private JPanel jPanelSession;
    private JRadioButton jRadioButtonScenario1;
    private JRadioButton jRadioButtonScenario2;
    private JTabbedPane jTabbedPane;
    private JTextField jTextFieldArrival;
    private JTextField jTextFieldArrivalRate;
    private JTextField jTextFieldInitArrival;
    private JTextField jTextFieldInitArrivalRate;
    private JTextField jTextFieldLeave;
    private JTextField jTextFieldLeaveRate;
    private JTextField jTextFieldMaxPeers;
    private JTextField jTextFieldPeers;
    private JTextField jTextFieldSession;
    private JTextField jTextFieldTotalTime;
    private JTextField jTextFieldTransTime;
    private TraceViewer traceViewerChurnRate;
    private TraceViewer traceViewerInterChurn;
    private TraceViewer traceViewerPeers;
    private TraceViewer traceViewerUptime;
    /**
     * Sampler whose samples the calculation reads as peer counts per 300-second window, since each
     * inter-arrival gap is 300 divided by a sample; used once the previous arrival lies past the
     * transient time.
     */
    private Distribution distArrival;
    /**
     * Same role as distArrival, but its gaps are used while the previous arrival time is still
     * within the transient time.
     */
    private Distribution distInitArrival;
    /**
     * Sampler for the departure process; each sample becomes a 300/sample-second gap between
     * consecutive departures.
     */
    private Distribution distLeave;
    /**
     * Session-length sampler; its samples are minutes and are converted to seconds before being
     * added to an arrival time.
     */
    private Distribution distSession;
    
    /**
     * Value typed in the maximum peers field; it sets the peer count only when the second scenario
     * is selected.
     */
    private int totalPeers;
    
    /**
     * True when the first scenario is selected, in which case the peer count is derived from the
     * mean leave rate instead of totalPeers.
     */
    private boolean respectTime;
    
    /**
     * Length of the trace in seconds (the hours field times 3600); also the size of the per-second
     * peer count arrays, so events at or beyond it are not counted.
     */
    private int totalTime;
    
    /**
     * Warm-up length in seconds (the minutes field times 60); departures start at this time and
     * arrivals use the init distribution until it is passed.
     */
    private int transientTime;
    
    /**
     * Chart series rebuilt on every calculation and then added to a trace viewer; each wraps one
     * of the arrays computed there.
     */
    private TraceViewerData dataArrival;
    private TraceViewerData dataLeave;
    private TraceViewerData dataInterArrival;
    private TraceViewerData dataInterLeave;
    private TraceViewerData dataInterSessionLeave;
    private TraceViewerData dataLeaveSession;
    /**
     * Cumulative count of online peers per second, shown in the Peers tab.
     */
    private TraceViewerData dataPeers;
    private TraceViewerData dataUptime;
    private TraceViewerData dataSession;
    

    /** Creates new form MainForm */
    public MainForm() {
        // Must run first: the distributions created below receive jTextFieldArrival and the other
        // text fields, which are still null before this call.
        initComponents();
        
        // These kinds match the combo boxes, whose preselected index 2 is the negative binomial
        // entry and, for the session box, index 3 the Weibull entry.
        distArrival = new DistributionNegativeBinomial(16,0.127,this,jTextFieldArrival);
        distInitArrival = new DistributionNegativeBinomial(228,0.127,this,jTextFieldInitArrival);
        distLeave = new DistributionNegativeBinomial(16,0.127,this,jTextFieldLeave);
        distSession = new DistributionWeibull(169.5385,0.61511,this,jTextFieldSession);
        
        // Fills each read-only field with the distribution's toString text, so the form shows the
        // starting parameters before any Change button is pressed.
        jTextFieldArrival.setText(distArrival.toString());
        jTextFieldInitArrival.setText(distInitArrival.toString());
        jTextFieldLeave.setText(distLeave.toString());
        jTextFieldSession.setText(distSession.toString());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        jTabbedPane = new JTabbedPane();
        jPanelInput = new JPanel();
        jLabelScenario = new JLabel();
        jRadioButtonScenario1 = new JRadioButton();
        jRadioButtonScenario2 = new JRadioButton();
        jLabelMaxPeers = new JLabel();
        jTextFieldMaxPeers = new JTextField();
        jLabelTotalTime = new JLabel();
        jTextFieldTotalTime = new JTextField();
        jLabelTransTime = new JLabel();
        jTextFieldTransTime = new JTextField();
        jLabelArrival = new JLabel();
        jComboBoxArrival = new JComboBox<>();
        jButtonArrival = new JButton();
        jTextFieldArrival = new JTextField();
        jLabelLeave = new JLabel();
        jComboBoxLeave = new JComboBox<>();
        jButtonLeave = new JButton();
        jTextFieldLeave = new JTextField();
        jButtonCalculate = new JButton();
        jLabelPeers = new JLabel();
        jTextFieldPeers = new JTextField();
        jLabelArrivalRate = new JLabel();
        jTextFieldArrivalRate = new JTextField();
        jLabelLeaveRate = new JLabel();
        jTextFieldLeaveRate = new JTextField();
        jLabelSessionTime = new JLabel();
        jComboBoxSession = new JComboBox<>();
        jButtonSession = new JButton();
        jTextFieldSession = new JTextField();
        jLabelArrivalInit = new JLabel();
        jComboBoxInitArrival = new JComboBox<>();
        jTextFieldInitArrival = new JTextField();
        jButtonInitArrival = new JButton();
        jLabelInitArrivalRate = new JLabel();
        jTextFieldInitArrivalRate = new JTextField();
        jPanelChurn = new JPanel();
        traceViewerChurnRate = new TraceViewer();
        jPanelInterChurn = new JPanel();
        traceViewerInterChurn = new TraceViewer();
        jPanelSession = new JPanel();
        traceViewerUptime = new TraceViewer();
        jPanelPeers = new JPanel();
        traceViewerPeers = new TraceViewer();
        jMenuBar = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemClose = new JMenuItem();

        // Grouping the two radio buttons makes them mutually exclusive, so respectTime depends on
        // the first one alone.
        buttonGroup.add(jRadioButtonScenario1);
        buttonGroup.add(jRadioButtonScenario2);

        // Closing the window ends the whole JVM, the same effect as the File > Close menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Peer-to-Peer Churn");
        setIconImages(null);

        jLabelScenario.setText("Select the churn generation scenario:");

        // Scenario one is preselected, so respectTime is true unless the user switches.
        jRadioButtonScenario1.setSelected(true);
        jRadioButtonScenario1.setText("Obey churn and disregard number of peers limit");

        jRadioButtonScenario2.setText("Obey number of peers limit and disregard churn");

        jLabelMaxPeers.setText("Maximum number of peers:");

        // Default limit; it is parsed with Integer.parseInt in the calculation, so non-integer
        // text here throws NumberFormatException out of the button handler.
        jTextFieldMaxPeers.setText("10000");

        jLabelTotalTime.setText("Total time (hours):");

        // Hours; multiplied by 3600 to get seconds.
        jTextFieldTotalTime.setText("24");

        jLabelTransTime.setText("Transient time (minutes):");

        // Minutes; multiplied by 60 to get seconds.
        jTextFieldTransTime.setText("30");

        jLabelArrival.setText("Arrival distribution:");

        jComboBoxArrival.setModel(new DefaultComboBoxModel<>(new String[] { "Periodic", "Poisson", "Negative binomial", "Weibull" }));
        // Index 2 is "Negative binomial", matching the DistributionNegativeBinomial built for
        // arrivals in the constructor.
        jComboBoxArrival.setSelectedIndex(2);
        // Disabled, so the box only names the kind; no handler here reacts to its selection.
        jComboBoxArrival.setEnabled(false);

        jButtonArrival.setText("Change");
        jButtonArrival.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonArrivalActionPerformed(evt);
            }
        });

        // Read-only; only the distribution's toString text is put here.
        jTextFieldArrival.setEditable(false);

        jLabelLeave.setText("Leave distribution:");

        jComboBoxLeave.setModel(new DefaultComboBoxModel<>(new String[] { "Periodic", "Poisson", "Negative binomial", "Weibull" }));
        jComboBoxLeave.setSelectedIndex(2);
        jComboBoxLeave.setEnabled(false);

        jButtonLeave.setText("Change");
        jButtonLeave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonLeaveActionPerformed(evt);
            }
        });

        jTextFieldLeave.setEditable(false);

        jButtonCalculate.setText("Calculate");
        jButtonCalculate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCalculateActionPerformed(evt);
            }
        });

        jLabelPeers.setText("Total peers:");

        // Output fields; the calculation overwrites them with the peer count and the three mean
        // rates.
        jTextFieldPeers.setEditable(false);
        jTextFieldPeers.setText("0");

        jLabelArrivalRate.setText("Mean arrival rate (1/second):");

        jTextFieldArrivalRate.setEditable(false);
        jTextFieldArrivalRate.setText("0");

        jLabelLeaveRate.setText("Mean leave rate (1/second):");

        jTextFieldLeaveRate.setEditable(false);
        jTextFieldLeaveRate.setText("0");

        jLabelSessionTime.setText("Session distribution:");

        jComboBoxSession.setModel(new DefaultComboBoxModel<>(new String[] { "Periodic", "Poisson", "Negative binomial", "Weibull" }));
        // Index 3 is "Weibull", matching the DistributionWeibull used for sessions.
        jComboBoxSession.setSelectedIndex(3);
        jComboBoxSession.setEnabled(false);

        jButtonSession.setText("Change");
        jButtonSession.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSessionActionPerformed(evt);
            }
        });

        jTextFieldSession.setEditable(false);

        jLabelArrivalInit.setText("Init arrival distribution:");

        jComboBoxInitArrival.setModel(new DefaultComboBoxModel<>(new String[] { "Periodic", "Poisson", "Negative binomial", "Weibull" }));
        jComboBoxInitArrival.setSelectedIndex(2);
        jComboBoxInitArrival.setEnabled(false);

        jTextFieldInitArrival.setEditable(false);

        jButtonInitArrival.setText("Change");
        jButtonInitArrival.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonInitArrivalActionPerformed(evt);
            }
        });

        jLabelInitArrivalRate.setText("Mean init rate (1/second):");

        jTextFieldInitArrivalRate.setEditable(false);
        jTextFieldInitArrivalRate.setText("0");

        // The parameter tab is a label column on the left and a stretchable column of fields,
        // combo boxes and Change buttons on the right, stacked by the vertical group in the same
        // row order.
        GroupLayout jPanelInputLayout = new GroupLayout(jPanelInput);
        jPanelInput.setLayout(jPanelInputLayout);
        jPanelInputLayout.setHorizontalGroup(
            jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelScenario)
                    .addGroup(jPanelInputLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonScenario2)
                            .addComponent(jRadioButtonScenario1)))
                    .addGroup(jPanelInputLayout.createSequentialGroup()
                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelArrivalRate)
                            .addComponent(jLabelTransTime)
                            .addComponent(jLabelMaxPeers)
                            .addComponent(jLabelTotalTime)
                            .addComponent(jLabelPeers)
                            .addComponent(jLabelInitArrivalRate)
                            .addComponent(jLabelLeaveRate)
                            .addComponent(jLabelArrivalInit)
                            .addComponent(jLabelArrival)
                            .addComponent(jLabelLeave)
                            .addComponent(jLabelSessionTime))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelInputLayout.createSequentialGroup()
                                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jComboBoxSession, GroupLayout.Alignment.LEADING, 0, 274, Short.MAX_VALUE)
                                    .addComponent(jComboBoxLeave, 0, 274, Short.MAX_VALUE)
                                    .addComponent(jTextFieldArrival, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                    .addComponent(jTextFieldLeave, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                    .addComponent(jTextFieldSession, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                    .addComponent(jComboBoxArrival, 0, 274, Short.MAX_VALUE))
                                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanelInputLayout.createSequentialGroup()
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jButtonArrival, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanelInputLayout.createSequentialGroup()
                                        .addGap(7, 7, 7)
                                        .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jButtonSession, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jButtonLeave, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)))))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanelInputLayout.createSequentialGroup()
                                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jComboBoxInitArrival, 0, 274, Short.MAX_VALUE)
                                    .addComponent(jTextFieldInitArrival, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonInitArrival, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jTextFieldLeaveRate, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                            .addComponent(jTextFieldInitArrivalRate, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanelInputLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldMaxPeers, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE))
                            .addComponent(jTextFieldTotalTime, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                            .addComponent(jTextFieldTransTime, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                            .addComponent(jButtonCalculate, GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextFieldPeers, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                            .addComponent(jTextFieldArrivalRate, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelInputLayout.setVerticalGroup(
            jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInputLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelScenario)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonScenario1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonScenario2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMaxPeers)
                    .addComponent(jTextFieldMaxPeers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTotalTime)
                    .addComponent(jTextFieldTotalTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTransTime)
                    .addComponent(jTextFieldTransTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeers)
                    .addComponent(jTextFieldPeers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelArrivalRate)
                    .addComponent(jTextFieldArrivalRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelInitArrivalRate)
                    .addComponent(jTextFieldInitArrivalRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLeaveRate)
                    .addComponent(jTextFieldLeaveRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelArrivalInit)
                    .addComponent(jComboBoxInitArrival, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonInitArrival))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldInitArrival, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelArrival)
                    .addComponent(jComboBoxArrival, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonArrival))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldArrival, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLeave)
                    .addComponent(jComboBoxLeave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonLeave))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldLeave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelInputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxSession, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSessionTime)
                    .addComponent(jButtonSession))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldSession, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 22, Short.MAX_VALUE)
                .addComponent(jButtonCalculate)
                .addContainerGap())
        );

        // Tab order: parameters, then churn rate, inter-churn time, session time and peer count
        // charts; each chart panel holds one TraceViewer that fills it.
        jTabbedPane.addTab("Parameters", jPanelInput);

        GroupLayout jPanelChurnLayout = new GroupLayout(jPanelChurn);
        jPanelChurn.setLayout(jPanelChurnLayout);
        jPanelChurnLayout.setHorizontalGroup(
            jPanelChurnLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerChurnRate, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
        );
        jPanelChurnLayout.setVerticalGroup(
            jPanelChurnLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerChurnRate, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Churn Rate", jPanelChurn);

        GroupLayout jPanelInterChurnLayout = new GroupLayout(jPanelInterChurn);
        jPanelInterChurn.setLayout(jPanelInterChurnLayout);
        jPanelInterChurnLayout.setHorizontalGroup(
            jPanelInterChurnLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerInterChurn, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
        );
        jPanelInterChurnLayout.setVerticalGroup(
            jPanelInterChurnLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerInterChurn, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Inter-Churn Time", jPanelInterChurn);

        GroupLayout jPanelSessionLayout = new GroupLayout(jPanelSession);
        jPanelSession.setLayout(jPanelSessionLayout);
        jPanelSessionLayout.setHorizontalGroup(
            jPanelSessionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerUptime, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
        );
        jPanelSessionLayout.setVerticalGroup(
            jPanelSessionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerUptime, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Session Time", jPanelSession);

        GroupLayout jPanelPeersLayout = new GroupLayout(jPanelPeers);
        jPanelPeers.setLayout(jPanelPeersLayout);
        jPanelPeersLayout.setHorizontalGroup(
            jPanelPeersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerPeers, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
        );
        jPanelPeersLayout.setVerticalGroup(
            jPanelPeersLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(traceViewerPeers, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
        );

        jTabbedPane.addTab("Peers", jPanelPeers);

        jMenuFile.setText("File");

        // Alt+F4 triggers the same exit as choosing the menu item.
        jMenuItemClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
        jMenuItemClose.setText("Close");
        jMenuItemClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCloseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemClose);

        jMenuBar.add(jMenuFile);

        setJMenuBar(jMenuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 558, Short.MAX_VALUE)
        );

        // Sizes the frame to the preferred sizes set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Exits the JVM with status 0 without asking.
     */
    private void jMenuItemCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
        System.exit(0);
    }//GEN-LAST:event_jMenuItemCloseActionPerformed

    /**
     * All the work is in configure of the arrival distribution, which was built with this frame
     * and jTextFieldArrival; the next calculation reads whatever settings it then holds.
     */
    private void jButtonArrivalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonArrivalActionPerformed
        distArrival.configure();
    }//GEN-LAST:event_jButtonArrivalActionPerformed

    /**
     * Same pattern as the arrival button, for the leave distribution.
     */
    private void jButtonLeaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonLeaveActionPerformed
        distLeave.configure();
    }//GEN-LAST:event_jButtonLeaveActionPerformed

    /**
     * Runs the whole simulation synchronously on the event thread, so the window does not repaint
     * until it finishes; each departure walks the list of arrived peers, so the cost grows with
     * the peer count times the number online.
     */
    private void jButtonCalculateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCalculateActionPerformed
        
        // No seed is set, so the choice of which present peer leaves differs between runs; all
        // other samples come from the distributions.
        JDKRandomGenerator randomGen = new JDKRandomGenerator();
        
        // Any of these three parses throws NumberFormatException on non-integer text, leaving the
        // outputs of the previous run unchanged.
        totalPeers = Integer.parseInt(jTextFieldMaxPeers.getText());
        // Hours to seconds, e.g. the default 24 gives 86400.
        totalTime = Integer.parseInt(jTextFieldTotalTime.getText())*3600;
        // Minutes to seconds, e.g. the default 30 gives 1800.
        transientTime = Integer.parseInt(jTextFieldTransTime.getText())*60;
        
        respectTime = jRadioButtonScenario1.isSelected();
        
        // Dividing by 300 turns a mean count per 300-second window into a per-second rate,
        // matching the 300/sample gaps computed below.
        double meanArrival = distArrival.getMean()/300;
        double meanLeave = distLeave.getMean()/300;
        double meanInit = distInitArrival.getMean()/300;
        
        // Scenario one sizes the run so departures at the mean leave rate fill the time after the
        // transient: with the defaults and a leave rate of 0.5 per second, (86400-1800)*0.5 gives
        // 42300 peers. The rest of the method needs at least one peer, because it allocates arrays
        // of size peers-1 and writes peerNext[peers-1].
        int peers = respectTime ? (int)((totalTime-transientTime)*meanLeave) : totalPeers;
        
        jTextFieldPeers.setText(String.valueOf(peers));
        jTextFieldArrivalRate.setText(String.valueOf(meanArrival));
        jTextFieldInitArrivalRate.setText(String.valueOf(meanInit));
        jTextFieldLeaveRate.setText(String.valueOf(meanLeave));
        
        // One sample per peer from each rate distribution; index i belongs to the i-th arriving
        // peer or the i-th departure.
        double[] arrayArrival = distArrival.generate(peers);
        double[] arrayInitArrival = distInitArrival.generate(peers);
        double[] arrayLeave = distLeave.generate(peers);
        
        // Gaps in seconds, filled in the arrival loop as 300 divided by the matching sample.
        double[] arrayInterArrival = new double[peers];
        double[] arrayInterInitArrival = new double[peers];
        double[] arrayInterLeave = new double[peers];
        
        // Per-peer results in arrival order: absolute arrival time, the gap and rate that produced
        // it, the assigned departure time and the time spent online.
        double[] peerArrival = new double[peers];
        double[] peerInterArrival = new double[peers];
        double[] peerRateArrival = new double[peers];
        double[] peerLeave = new double[peers];
        double[] peerUptime = new double[peers];
        // One session length per peer, in minutes; it is added to the arrival time below.
        double[] peerSession = distSession.generate(peers);
        
        // Departure times each peer would have if it stayed for exactly its sampled session;
        // sorted below to give a second leave process for comparison.
        List<Double> listSessionLeave = new ArrayList<>(peers);
        // Gaps between consecutive sorted session-based leave times, so there is one fewer entry
        // than peers.
        double[] arrayInterSessionLeave = new double[peers-1];
        double[] arrayLeaveSession = new double[peers-1];
        
        // Net change in online peers per whole second: +1 at an arrival second, -1 at a departure
        // second; summed into peersTotal at the end.
        int[] peersVar = new int[totalTime];
        double[] peersTotal = new double[totalTime];
        
        // Singly linked list over indices of peers not yet departed, in arrival order; peerFirst
        // is its head and Integer.MAX_VALUE ends it. Departures unlink entries, so no peer is
        // picked twice.
        int[] peerNext = new int[peers];
        int peerFirst = 0;
        
        // Arrival times accumulate from zero, so they increase with each peer as long as every gap
        // is positive.
        double lastArrival = 0;
        for (int index = 0; index < peers; index++){
            // A sample of 4 per 300 seconds gives a 75-second gap.
            arrayInterArrival[index] = 300/arrayArrival[index];
            arrayInterLeave[index] = 300/arrayLeave[index];
            arrayInterInitArrival[index] = 300/arrayInitArrival[index];
            
            // The test uses the previous arrival, so the peer whose arrival first crosses the
            // transient time still used the init gap; the regular arrival gap applies from the
            // next peer on.
            if(lastArrival > transientTime){
                peerArrival[index] = lastArrival + arrayInterArrival[index];
                peerInterArrival[index] = arrayInterArrival[index];
            }
            else{
                peerArrival[index] = lastArrival + arrayInterInitArrival[index];
                peerInterArrival[index] = arrayInterInitArrival[index];
            }
            // The rate comes from the gap actually used, so during the transient it reflects the
            // init distribution.
            peerRateArrival[index] = 1/peerInterArrival[index];
            
            lastArrival = peerArrival[index];
            // Arrivals at or after totalTime keep their times but are left out of the peer curve;
            // the cast truncates to the whole second.
            if((int)lastArrival < totalTime) peersVar[(int)lastArrival]++; 
            
            // Session minutes times 60 gives seconds, e.g. an arrival at 100 s with a 2.5-minute
            // session gives 250 s.
            listSessionLeave.add(peerArrival[index] + peerSession[index]*60);
            
            // Links each peer to the next arrival; the last link is overwritten with the end
            // marker after the loop.
            peerNext[index] = index+1;
        }
        peerNext[peers-1] = Integer.MAX_VALUE;
        // Sorting puts the session-based leave times in time order, since a late arrival with a
        // short session can leave before an earlier one.
        Collections.sort(listSessionLeave);
        // For sorted times 250, 310 and 400 the gaps are 60 and 90 and the rates 1/60 and 1/90.
        for (int index = 0; index < peers-1; index++){
            arrayInterSessionLeave[index] = listSessionLeave.get(index+1) - listSessionLeave.get(index);
            arrayLeaveSession[index] = 1/arrayInterSessionLeave[index];
        }
       
        // Departures begin at the end of the transient time, not at zero, and advance by one leave
        // gap per peer.
        double lastLeave = transientTime;
        for (int index = 0; index < peers; index++){
            lastLeave += arrayInterLeave[index];
            
            // count the peers that have already arrived and pick one of them at random to leave
            int avail = 0;
            // Because the list is in arrival order, the counting walk can stop at the first listed
            // peer that arrives at or after lastLeave; every peer behind it arrived later too.
            int idx = peerFirst;
            while(idx != Integer.MAX_VALUE && !(peerArrival[idx]>=lastLeave)){
                idx = peerNext[idx];
                avail++;
            }
            // nextInt returns a value from 0 to avail-1 and needs avail to be positive, so at
            // least one listed peer must have arrived by lastLeave; the value is the list position
            // of the peer that leaves.
            avail = randomGen.nextInt(avail);
            // Positions above zero are found by walking from the head's successor with count
            // starting at 1, keeping prevIdx so the chosen node can be unlinked. For list 0→1→2→3
            // with three arrived and position 2, peer 2 gets the leave time and peer 1 is linked
            // to 3; since the position is below avail, the walk always reaches it before the end
            // marker.
            if(avail != 0){
                int count = 1;
                int prevIdx = peerFirst;
                idx = peerNext[peerFirst];
                while(idx != Integer.MAX_VALUE){
                    if(count == avail){
                        peerLeave[idx] = lastLeave;
                        peerNext[prevIdx] = peerNext[idx];
                        break;
                    }
                    prevIdx = idx;
                    idx = peerNext[idx];
                    count++;
                }
            }
            else{
                // Position zero removes the head by moving peerFirst to its successor; each
                // iteration removes exactly one peer, so the head only becomes Integer.MAX_VALUE
                // after the last one is removed.
                peerLeave[peerFirst] = lastLeave;
                peerFirst = peerNext[peerFirst];
            }
        }
        
        
        // Uptime is in seconds, since both times are seconds, unlike peerSession, which is in
        // minutes.
        for (int index = 0; index < peers; index++){
            peerUptime[index] = peerLeave[index]-peerArrival[index];
            // A departure before totalTime cancels its arrival's +1; a peer that arrived in range
            // but departs past it stays counted to the end.
            if((int)peerLeave[index] < totalTime) peersVar[(int)peerLeave[index]]--; 
        }
        
        try{
            // Creates or overwrites churn.csv in the process's working directory.
            PrintStream file = new PrintStream(new FileOutputStream("churn.csv",false));
            file.println("Peer,ArrivalRate,LeaveRate,ArrivalTime,LeaveTime,Arrival,Leave,Uptime,Session,SessionLeaveRate");
            // Writes peers-1 rows, the length of arrayLeaveSession, so the last peer has no row.
            // The ArrivalTime and LeaveTime columns hold the inter-arrival and inter-leave gaps,
            // while Arrival and Leave hold absolute times.
            for (int index = 0; index < peers-1; index++){
                file.println(index+","+arrayArrival[index]+","+arrayLeave[index]+","+arrayInterArrival[index]+","+arrayInterLeave[index]+","+peerArrival[index]+","+peerLeave[index]+","+peerUptime[index]+","+peerSession[index]+","+arrayLeaveSession[index]);
            }
            file.close();
        }
        catch (FileNotFoundException ex) {
          // Failing to open the file is only logged; the charts below are still built.
          Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // A running sum of the per-second changes gives the peers online at each second, e.g. an
        // arrival at 10 and a departure at 50 give 1 for seconds 10 through 49.
        int last = 0;
        for (int index = 0; index < totalTime; index++) {
            last += peersVar[index];
            peersTotal[index] = last;
        }
        
        // Arrivals use the realised per-peer rate with factor 1.0, leaves pass the raw samples
        // with 300.0, and the session-based leave rates use 1.0.
        dataArrival = new TraceViewerData("Arrival Rate", "Arrival Rate", "1/second", "Peers", "number", 1.0, Color.GREEN, peerRateArrival);
        dataLeave = new TraceViewerData("Leave Rate", "Leave Rate", "1/second", "Peers", "number", 300.0, Color.RED, arrayLeave);
        dataLeaveSession = new TraceViewerData("Leave Session Rate", "Leave Rate", "1/second", "Peers", "number", 1.0, Color.YELLOW, arrayLeaveSession);
        
        dataInterArrival = new TraceViewerData("Inter Arrival Time", "Inter Arrival Time", "second", "Peers", "number", 1.0, Color.GREEN, peerInterArrival);
        dataInterLeave = new TraceViewerData("Inter Leave Time", "Inter Leave Time", "second", "Peers", "number", 1.0, Color.RED, arrayInterLeave);
        dataInterSessionLeave = new TraceViewerData("Inter Session Leave Time", "Inter Leave Time", "second", "Peers", "number", 1.0, Color.YELLOW, arrayInterSessionLeave);
        
        dataSession = new TraceViewerData("Weibull Session Time", "Time", "minute", "Peers", "number", 1.0, Color.CYAN, peerSession);
        // peerUptime holds seconds and is passed with a factor of 60.0, whereas peerSession,
        // already in minutes, is passed with 1.0.
        dataUptime = new TraceViewerData("Session Time", "Time", "minute", "Peers", "number", 60.0, Color.YELLOW, peerUptime);
        
        // Uses a different TraceViewerData constructor from the other series, wrapping the
        // per-second cumulative peer counts.
        dataPeers = new TraceViewerData("Peers", "s", "Peers", "number", new String[]{"Start","End"}, new int[]{}, new String[]{}, Color.PINK, peersTotal);
        
        // Each chart gets its series in the same order: arrival, departure, then the session-based
        // departure process.
        traceViewerChurnRate.addData(dataArrival);
        traceViewerChurnRate.addData(dataLeave);
        traceViewerChurnRate.addData(dataLeaveSession);
        
        traceViewerInterChurn.addData(dataInterArrival);
        traceViewerInterChurn.addData(dataInterLeave);
        traceViewerInterChurn.addData(dataInterSessionLeave);
        
        traceViewerUptime.addData(dataSession);
        traceViewerUptime.addData(dataUptime);
        
        traceViewerPeers.addData(dataPeers);
    }//GEN-LAST:event_jButtonCalculateActionPerformed

    /**
     * All the work is in configure of the session distribution, which was built with
     * jTextFieldSession.
     */
    private void jButtonSessionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSessionActionPerformed
        distSession.configure();
    }//GEN-LAST:event_jButtonSessionActionPerformed

    /**
     * All the work is in configure of the init arrival distribution, whose gaps are used only
     * during the transient time.
     */
    private void jButtonInitArrivalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonInitArrivalActionPerformed
        distInitArrival.configure();
    }//GEN-LAST:event_jButtonInitArrivalActionPerformed

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The system look and feel is applied before any component exists, so the frame is built
        // with it.
        try {
            // Set System L&F
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (javax.swing.UnsupportedLookAndFeelException e) {
            // If the look and feel cannot be set, main returns and no window is shown.
            return;
        } catch (java.lang.ClassNotFoundException e) {
            return;
        } catch (java.lang.InstantiationException e) {
            return;
        } catch (java.lang.IllegalAccessException e) {
            return;
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The form is created and shown on the event dispatch thread, where all its
                // handlers later run.
                new MainForm().setVisible(true);
            }
        });
    }
    
}
