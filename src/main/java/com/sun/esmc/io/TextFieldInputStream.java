package com.sun.esmc.io;

import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JTextField;

/**
 * Input stream for a Swing <code>JTextField</code> component.
 *  
 * When the <i>Enter</i> key is released, a line of text, which is the
 * contents of the <code>JTextField</code> component, is written to the buffer.
 * 
 * @see com.sun.esmc.io.TextComponentInputStream
 * @see javax.swing.JTextField
 * @see java.awt.event.KeyListener (KeyReleased)
 */
public class TextFieldInputStream
  extends TextComponentInputStream
{
  /**
   * Creates a new text field input stream for the specified
   * <code>JTextField</code> component.
   */
  public TextFieldInputStream(JTextField textField)
  {
    super(textField);
  }

  /**
   * Handles <code>KeyListener</code> events from associated
   * <code>JTextField</code> component.  <i>Enter</i> key writes a new line
   * to the buffer and clears the field.
   *
   * @see com.sun.esmc.io.TextComponentInputStream#writeToBuffer(String)
   */
  public void keyReleased(KeyEvent e)
  {
    // Only Enter submits the line, and any other key just edits the field.
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      try
      {
        // A newline is appended so readers get a complete line. An empty field yields a bare
        // newline.
        writeToBuffer(new StringBuffer(
          String.valueOf(textComponent.getText())).append("\n").toString());
        // Cleared only after the write succeeds, so a failed write leaves the text in place.
        textComponent.setText(null);
      }
      catch(IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * [Diagnostic] Returns a string representation of the InputStream including
   * buffer contents.
   */
  public String toString()
  {
    // The class-name prefix tells this stream apart in diagnostic output.
    return new StringBuffer(
      "com.sun.esmc.io.TextFieldInputStream: ").append(
      super.toString()).toString();
  }
}
