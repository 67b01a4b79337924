/*
 * Builds the row of buttons that drives the debug panel: Apply and Clear always, plus Delete when
 * inFrame is true. Each button's action command equals its label, so a single listener can tell
 * them apart by comparing the command with the public label constants.
 */
package com.sun.esmc.debug;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

class ButtonPanel extends JPanel {
  public static final String APPLYLABEL = "Apply";
  private JButton apply = new JButton(APPLYLABEL);
  public static final String DELETELABEL = "Delete";
  private JButton delete  = null;
  public static final String CLEARLABEL = "Clear";
  private JButton clear = new JButton(CLEARLABEL);
  public static final String CANCELLABEL = "Cancel";
  private JButton cancel = null;
  private boolean inFrame = false;

  ButtonPanel(boolean inFrame) {
    this.inFrame = inFrame;
    if (inFrame) {
      setLayout(new GridLayout(1,4,10,10));	
    } else {
      setLayout(new GridLayout(1,2,10,10));
    }
  
    apply.setActionCommand(APPLYLABEL);
    clear.setActionCommand(CLEARLABEL);
    add(apply);
    add(clear);
    if (inFrame) {
      delete = new JButton(DELETELABEL);
      delete.setActionCommand(DELETELABEL);
      add(delete);
    }
  }

  /**
   * Delete is null unless inFrame was true, so it gets the listener only then.
   */
  public void addActionListener(ActionListener al) {
    apply.addActionListener(al);
    clear.addActionListener(al);
    if (inFrame) {
      delete.addActionListener(al);
    }
  }
}
