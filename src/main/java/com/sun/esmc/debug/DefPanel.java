/*
 * Shows a form for the part of a debug rule that says where it applies: package or class, file,
 * line range and thread. getDebugEntry turns the fields into a DebugEntry, reading blank text as
 * null and blank line fields as -1. setDebugEntry fills the form back from a stored rule.
 */
package com.sun.esmc.debug;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

class DefPanel extends JPanel {
  private JTextField packageClassName = new JTextField(15);
  private JTextField fileName = new JTextField(15);
  private JTextField lineStart = new JTextField(4);
  private JTextField lineEnd = new JTextField(4);
  private JTextField threadName = new JTextField(15);
  private JLabel label = null;

  public DefPanel() {
    GridBagLayout gridBag = new GridBagLayout();
    // One constraints object serves every component, so each setting carries over until it is
    // changed again.
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(gridBag);
    setBorder(new TitledBorder(new LineBorder(Color.black), "Definition"));

    label = new JLabel("Package or Class");
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(5,5,5,5);
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.gridwidth = 1;
    gridBag.setConstraints(label, constraints);
    add(label);
    // REMAINDER closes the row, so the next label begins a new one.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(packageClassName, constraints);
    add(packageClassName);

    label = new JLabel("File");
    constraints.gridwidth = 1;
    gridBag.setConstraints(label, constraints);
    add(label);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(fileName, constraints);
    add(fileName);

    label = new JLabel("Line");
    constraints.gridwidth = 1;
    gridBag.setConstraints(label, constraints);
    add(label);
    gridBag.setConstraints(lineStart, constraints);
    add(lineStart);
    label = new JLabel("to",SwingConstants.CENTER);
    // The 'to' label takes half the horizontal weight of the line fields; the weight is restored
    // right after.
    constraints.weightx = .5;
    gridBag.setConstraints(label, constraints);
    add(label);
    constraints.weightx = 1;
    gridBag.setConstraints(lineEnd, constraints);
    add(lineEnd);

    label = new JLabel("Thread");
    // The line row never ends with REMAINDER, so the thread label is placed at column 0 of row 3
    // by hand; gridx then returns to RELATIVE so the text field follows it.
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.gridwidth = 1;
    gridBag.setConstraints(label, constraints);
    add(label);
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(threadName, constraints);
    add(threadName);

  }

  public void clear() {
    packageClassName.setText("");
    fileName.setText("");
    lineStart.setText("");
    lineEnd.setText("");
    threadName.setText("");
  }

  public DebugEntry getDebugEntry() {
    String fName = null;
    String pcName = null;
    String tName = null;
    // Example: start 10 and a blank end give min 10 and max -1.
    int min = -1;
    int max = -1;

    if (!fileName.getText().equals("")) {
      fName = fileName.getText();
    }
    if (!packageClassName.getText().equals("")) {
      pcName = packageClassName.getText();
    }
    if (!threadName.getText().equals("")) {
      tName = threadName.getText();
    }
    try {
      if (!lineStart.getText().equals("")) {
        min = Integer.parseInt(lineStart.getText());
      }
      if (!lineEnd.getText().equals("")) {
        max = Integer.parseInt(lineEnd.getText());
      }
    } catch (NumberFormatException e) {
      // A non-number in either line field shows this message and returns null, so Apply adds
      // nothing.
      JOptionPane.showMessageDialog(this,
        "Line values must be numbers");
      return null;
    }
    // Level stays 0 and destination null for the caller to set; object, class and writer are null.
    return new DebugEntry(null, fName, min, max, null, pcName, 
      tName, 0, null, null);
  }

  public void setDebugEntry(DebugEntry de) {
    clear();
    if (de.filename != null) {
      fileName.setText(de.filename);
    }
    // If both class and name are set, name is written last and is what the field shows.
    if (de.type != null) {
      packageClassName.setText((de.type).getName());
    }
    if (de.name != null) {
      packageClassName.setText(de.name);
    }
    if (de.thread != null) {
      threadName.setText(de.thread);
    }
    // Line fields are filled only when minline is not negative, with maxline shown as stored.
    if (de.minline >= 0) {
      lineStart.setText(Integer.toString(de.minline));
      lineEnd.setText(Integer.toString(de.maxline));
    }
  }
}
