package com.sun.esmc.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream with limited length.  The stream will not respond to
 * read requests after the specified length has been read.
 * 
 * @see java.io.FilterInputStream
 */
public class FixedLengthInputStream extends InputStream
{
  private InputStream m_stream;
  /**
   * Once m_bytesRead reaches this limit, every read returns -1 whatever the wrapped stream still
   * holds.
   */
  private int m_length;
  private int m_bytesRead;

  /**
   * Creates a new fixed-length filter input stream.
   *
   * @param stream The input stream.
   * @param length The maximum length.
   */
  public FixedLengthInputStream(InputStream stream, int length)
  {
    m_stream = stream;
    m_length = length;
    m_bytesRead = 0;
  }

  /**
   * Returns the number of bytes that can be read from this input stream
   * without blocking by the next caller of a method for this input stream.
   * The next caller might be the same thread or another thread.
   *
   * @return The avaliable number of bytes that can be read.
   */
  public int available()
    throws IOException
  {
    // This is the wrapped stream's figure, which can exceed the bytes left under the limit.
    return m_stream.available();
  }

  /**
   * Closes this input stream and releases any system resources associated with
   * the stream.
   */
  public void close()
    throws IOException
  {
    // Closing also closes the wrapped stream.
    m_stream.close();
  }

  /**
   * Does not support this method.  Does nothing if called.
   */
  public void mark(int readlimit)
  {
    ;
  }

  /**
   * Does not support this method.  Always returns <code>false</code>.
   */
  public boolean markSupported()
  {
    // mark does nothing, so callers must check this before relying on reset.
    return false;
  }

  /**
   * Reads the next byte of data from the input stream.  Returns <code>-1</code>
   * if the maximum length was reached.
   *
   * @see java.io.FilterInputStream#read()
   */
  public int read()
    throws IOException
  {
    if(m_bytesRead >= m_length)
      return -1;

    m_bytesRead++;
    return m_stream.read();
  }

  /**
   * Reads up to <code>b.length</code> bytes of data from the input stream. Will
   * return <code>-1</code> if the maximum length was reached.
   *
   * @see java.io.FilterInputStream#read(byte[])
   */
  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }

  /**
   * Reads up to <code>len</code> bytes of data from the input stream.  Will
   * return <code>-1</code> if the maximum length was reached.
   *
   * @see java.io.FilterInputStream#read(byte[], int, int)
   */
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    if(m_bytesRead >= m_length)
      return -1;

    // The request is cut to what remains. With a limit of 100, 90 bytes read and len 20, only 10
    // are asked for.
    int bytesRemaining = m_length - m_bytesRead;
    int count = m_stream.read(b, off, ((bytesRemaining>len)?len:bytesRemaining));

    m_bytesRead += count;
    return count;
  }

  /**
   * Does not support this method.  Throws an IOException.
   */
  public void reset()
    throws IOException
  {
    // Always fails, since no mark is ever kept.
    throw new IOException();
  }

  /**
   * Skips over and discards n bytes of data from this input stream.
   *
   * @return The actual number of bytes skipped. 
   * @see java.io.FilterInputStream#skip(long)
   */
  public long skip(long n)
    throws IOException
  {
    // Act almost like a normal input stream.  Non-normal case is when # of
    // bytes to be skipped > # of bytes remaining.  We can't really report this
    // correctly.
    int bytesRemaining = m_length - m_bytesRead;
    // The skip is capped at the bytes left. With 5 remaining and n = 50, at most 5 are skipped and
    // counted.
    long skipped = m_stream.skip(((bytesRemaining<n)?bytesRemaining:n));
    m_bytesRead += skipped;

    return skipped;
  }
}
