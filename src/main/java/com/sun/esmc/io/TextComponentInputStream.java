package com.sun.esmc.io;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.text.JTextComponent;

/**
 * Input stream for a Swing text component.
 *
 * The stream listens to the keys of its component; a subclass decides when
 * text is written to the buffer.  A reader blocks until the buffer holds
 * bytes, then reads them.
 */
public class TextComponentInputStream
  extends InputStream
  implements KeyListener
{
  protected JTextComponent textComponent;
  private StringBuffer buffer = new StringBuffer();

  public TextComponentInputStream(JTextComponent textComponent)
  {
    this.textComponent = textComponent;
    textComponent.addKeyListener(this);
  }

  /**
   * Appends text to the buffer and wakes the readers.
   */
  protected synchronized void writeToBuffer(String text)
    throws IOException
  {
    // One char per byte, so read() hands out the bytes of the text.
    buffer.append(new String(text.getBytes(), "ISO-8859-1"));
    notifyAll();
  }

  public synchronized int read()
    throws IOException
  {
    while(buffer.length() == 0)
    {
      try
      {
        wait();
      }
      catch(InterruptedException e)
      {
        throw new IOException("interrupted");
      }
    }
    char c = buffer.charAt(0);
    buffer.deleteCharAt(0);
    return c & 0xff;
  }

  /**
   * Blocks until the buffer holds bytes, then reads no more than it holds.
   */
  public synchronized int read(byte[] b, int off, int len)
    throws IOException
  {
    if(len == 0)
      return 0;
    int n = 0;
    b[off + n++] = (byte)read();
    while(n < len && buffer.length() > 0)
      b[off + n++] = (byte)read();
    return n;
  }

  public void keyPressed(KeyEvent e)
  {
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public synchronized String toString()
  {
    return new StringBuffer("buffer=").append(buffer.toString()).toString();
  }
}
