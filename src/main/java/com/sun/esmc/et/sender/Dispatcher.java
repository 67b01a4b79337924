package com.sun.esmc.et.sender;

/**
 *Sends outgoing messages.
 **/
public interface Dispatcher
{
  /**
   *Shuts down the dispatcher.
   **/
  void exit()throws Exception;
  /**
   *Sends an outgoing message.
   **/
  void send(Message msg)throws Exception;
  /**
   * Sends a message given as raw bytes.
   */
  void send(byte[] msg)throws Exception;
}
