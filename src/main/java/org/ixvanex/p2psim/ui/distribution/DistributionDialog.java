/*
 * Builds a modal dialog with two labelled number fields and Change and Cancel buttons. The
 * constructor fills the labels and fields from the given values and packs the window. Both buttons
 * only hide the dialog, so the same instance is shown again on each setVisible(true). It keeps
 * whatever text was last typed, even after Cancel.
 */
package org.ixvanex.p2psim.ui.distribution;

/**
 * Modal editor for the two parameters of a distribution. The owner reads the values through
 * getFirst and getSecond after its own listener on the Change button fires.
 */
public class DistributionDialog extends javax.swing.JDialog {

    public DistributionDialog(java.awt.Frame parent, String title, String firstLabel, Number first,
            String secondLabel, Number second) {
        // Passing true makes the dialog modal, so setVisible(true) blocks its caller until a
        // button or the close box hides it.
        super(parent, true);
        // The components must exist before their texts are set below, so initComponents has to run
        // first.
        initComponents();
        setTitle(title);
        jLabelFirst.setText(firstLabel);
        // String.valueOf shows the Number's toString. An Integer 3 shows as 3 and a Double 0.5 as
        // 0.5; getFirst parses the 3 back as 3.0.
        jTextFieldFirst.setText(String.valueOf(first));
        jLabelSecond.setText(secondLabel);
        jTextFieldSecond.setText(String.valueOf(second));
        // pack runs after the labels are set, so the window is sized to the longer label texts.
        pack();
    }

    /** Empty or non-numeric text throws NumberFormatException. */
    public double getFirst() {
        return Double.parseDouble(jTextFieldFirst.getText());
    }

    public double getSecond() {
        return Double.parseDouble(jTextFieldSecond.getText());
    }

    /**
     * Exposed so the owner can add its own listener. That listener runs on the same click as the
     * one below that hides the dialog.
     */
    public javax.swing.JButton getChangeButton() {
        return this.jButtonChange;
    }

    private void initComponents() {
        jLabelFirst = new javax.swing.JLabel();
        jTextFieldFirst = new javax.swing.JTextField();
        jLabelSecond = new javax.swing.JLabel();
        jTextFieldSecond = new javax.swing.JTextField();
        jButtonCancel = new javax.swing.JButton();
        jButtonChange = new javax.swing.JButton();

        // Closing hides the window instead of disposing of it, so it can be shown again with its
        // fields intact.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Hides only: the typed text is not reset and appears again the next time the
                // dialog opens.
                setVisible(false);
            }
        });
        // Only hides the dialog. The value is applied by the owner's listener on this button.
        jButtonChange.setText("Change");
        jButtonChange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
            }
        });

        // GroupLayout needs every component in both the horizontal and the vertical group, or
        // laying out fails.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Labels form one column and fields another; fields start at 175 pixels wide and may
        // stretch. The TRAILING alignment pushes the button row to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                    .addComponent(jLabelFirst)
                    .addComponent(jLabelSecond))
                .addGroup(layout.createParallelGroup()
                    .addComponent(jTextFieldFirst, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                    .addComponent(jTextFieldSecond, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonChange)
                .addComponent(jButtonCancel)));
        // Each label sits on its field's baseline, fields keep their preferred height, and a 30
        // pixel gap separates them from the buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelFirst)
                .addComponent(jTextFieldFirst, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSecond)
                .addComponent(jTextFieldSecond, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGap(30)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jButtonChange)
                .addComponent(jButtonCancel)));
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonChange;
    private javax.swing.JLabel jLabelFirst;
    private javax.swing.JLabel jLabelSecond;
    private javax.swing.JTextField jTextFieldFirst;
    private javax.swing.JTextField jTextFieldSecond;
}
