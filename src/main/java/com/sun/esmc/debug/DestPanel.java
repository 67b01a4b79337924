/*
 * Lets the user pick where a rule's output goes: standard error, standard output or a named file.
 * getDestination returns "stderr", "stdout" or the typed file name, and setDestination does the
 * reverse, treating any other string as a file name. The name field is enabled only while file is
 * selected.
 */
package com.sun.esmc.debug;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

class DestPanel extends JPanel implements ActionListener {
  private JRadioButton stderr = new JRadioButton("stderr", true);
  private JRadioButton stdout = new JRadioButton("stdout");
  private JRadioButton file = new JRadioButton("file");
  private JTextField fileName = new JTextField(10);

  public DestPanel() {
    // The group keeps one choice selected at a time; stderr starts selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(stderr);
    bg.add(stdout);
    bg.add(file);
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(gridBag);
    setBorder(new TitledBorder(new LineBorder(Color.black), "Destination"));
    
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(20,30,20,30);
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.gridwidth = 1;
    
    add(stderr,constraints);
    constraints.gridy = 1;
    add(stdout,constraints);
    constraints.gridy = 2;
    add(file,constraints);
    
    constraints.gridx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    fileName.setEnabled(false);
    add(fileName,constraints);

    file.addActionListener(this);
    stderr.addActionListener(this);
    stdout.addActionListener(this);
  }

  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == file) {
      fileName.setEnabled(true);
      // Selecting the old text and focusing the field lets the user type a new name straight away.
      fileName.selectAll();
      fileName.requestFocus();
    } else {
      // Choosing either stream disables the field but keeps its text until clear runs.
      fileName.setEnabled(false);
    }
  }

  public void clear() {
    stderr.setSelected(true);
    fileName.setEnabled(false);
    fileName.setText("");
  }

  public String getDestination() {
    String dest = null;
    if (stderr.isSelected()) {
      dest = "stderr";
    } else if (stdout.isSelected()) {
      dest = "stdout";
    } else if (file.isSelected() && fileName.getText().length() != 0) {
      dest = fileName.getText();
    }
    return dest;
  }

  public void setDestination(String dest) {
    // Clearing first means a null destination leaves stderr selected.
    clear();
    if (dest == null) {
      return;
    }
    if (dest.equals("stderr")) {
      stderr.setSelected(true);
    } else if (dest.equals("stdout")) {
      stdout.setSelected(true);
    } else {
      file.setSelected(true);
      fileName.setEnabled(true);
      fileName.setText(dest);
    }
  }
}
