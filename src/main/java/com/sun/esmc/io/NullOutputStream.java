package com.sun.esmc.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A null output stream.
 * 
 * @see java.io.OutputStream
 */
public class NullOutputStream extends OutputStream
{
  /**
   * Does nothig.
   * 
   * @see java.io.OutputStream#write(int)
  */
  public void write(int b)
    throws IOException
  {
    // Bytes are discarded. OutputStream's array writes also end up here, so they are dropped too.
    ;
  }
}
