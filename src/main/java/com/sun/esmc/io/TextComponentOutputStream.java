package com.sun.esmc.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * An output stream linked to a Swing text area (<code>JTextArea</code>).
 * 
 * @see java.io.OutputStream
 * @see javax.swing.JTextArea
 */
public class TextComponentOutputStream extends OutputStream
{
  private static final int DEFAULT_BUFFER_SIZE = 8192;

  private byte[] buffer;
  private int index;

  /**
   * The associated text area.
   */
  protected JTextArea textArea;

  /**
   * Creates a new text component output stream with a default buffer of 8192
   * bytes.
   * 
   * @param ta The text area.
   */
  public TextComponentOutputStream(JTextArea ta)
  {
    // 8192 bytes are buffered before text is pushed to the area without a flush.
    this(ta, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Creates a new text component output stream with a specified buffer size.
   * 
   * @param ta   The text area.
   * @param size The buffer size.
   */
  public TextComponentOutputStream(JTextArea ta, int size)
  {
    textArea = ta;

    // size must be at least 1. With 0, the first write throws ArrayIndexOutOfBoundsException.
    buffer = new byte[size];
    index = 0;
  }

  // Empty the buffer.
  private synchronized void emptyBuffer()
  {
    // Check to see if the buffer is empty.
    if(index == 0)
      return;
    // Swing components must be changed on the event dispatch thread. The append is queued there
    // without waiting, so a writer holding this stream's lock never waits for that thread, and
    // appends stay in the order written.
    try
    {
      // Copy buffer contents to new array.
      final byte[] tmpBuffer = new byte[index];
      // The Runnable gets its own copy, so the shared buffer can be reset and reused independently
      // of the pending append.
      System.arraycopy(buffer, 0, tmpBuffer, 0, index);

      // Reset the index.
      index = 0;

      // Queue the append on the event dispatch thread.
      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void run()
          {
            try
            {
              // Append to text component.
              textArea.append(new String(tmpBuffer, 0, tmpBuffer.length));
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
              e.printStackTrace();
            }
          }
        }
      );
    }
    catch(Exception e)
    {
      // Errors are printed, not rethrown, so write and flush do not fail on display problems.
      // index is already reset, so those bytes are not retried.
      e.printStackTrace();
    }
  }

  /**
   * Overrides the parent class flush method to make sure that everything in the
   * buffer is sent to the text component.
   * 
   * @see java.io.OutputStream#flush()
   */
  public void flush()
    throws IOException
  {
    // Call parent flush method.
    super.flush();

    // Write out the contents of the buffer.
    emptyBuffer();
  }

  /**
   * Writes the specified byte to this stream.  Characters are appended to the
   * internal array buffer and written out to the text component when the buffer
   * is full or <code>flush</code> is called.
   * 
   * @see java.io.OutputStream#write(int)
   */
  public synchronized void write(int b)
    throws IOException
  {
    // Check for max buffer overflow.
    if(index == buffer.length)
      emptyBuffer();

    // Add byte to buffer.
    buffer[index++] = (byte)b;
  }
}
