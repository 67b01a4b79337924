/*
 * Delivers a payload to one receiver named by ReceiverPoolImpl through ReceiverHttpClientImpl,
 * failing over when a receiver fails. Each receiver that throws a ReceiverDownException or
 * IOException is marked down in the pool, and the pool is asked for another active one. This
 * repeats until a send succeeds or no receiver is left. Both send overloads and kill are
 * synchronized on this object, so only one delivery or shutdown runs at a time.
 */
package com.sun.esmc.et.sender;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *Sends data to the first active receiver of the pool,
 *falling back to the next one when a receiver fails.
 **/
public class DGMessageSenderImpl
{
  /**
   * Both are created in the constructor; send checks them for null and returns without sending if
   * either is missing.
   */
  ReceiverPoolImpl pool = null;
  ReceiverHttpClientImpl client = null;

  public DGMessageSenderImpl()
  {
    pool = new ReceiverPoolImpl();
    client = new ReceiverHttpClientImpl();
  }

  public void start()
  {
  }
	/**
	 *Always returns null.
	 **/
	public ThreadState getThreadState()
	{
	   return null;
	}

	/**
	 * Both shutdowns share one try, so an exception from client.exit skips pool.exit.
	 */
	public synchronized void kill()
	{
    try
    {
        client.exit();
        pool.exit();
    }
    catch(Exception ex)
    {
       ETSenderEnv.log(0, "Shutdown of message sender failed.", ex);
    }
	}

	/**
	 * Tries active receivers in turn, marking each failing one down; each one gets the stream from
	 * its start. Throws ReceiverDownException when none are left. An unexpected exception marks
	 * the receiver down and returns without retrying or throwing.
	 */
	public synchronized void send(InputStream is)throws ReceiverDownException
	{
    if(pool == null || client == null)
    {
       ETSenderEnv.log(0, "Pool object OR Client object  is null");
       return;
    }

    String name = pool.getActiveReceiver(false);
    if(name == null)
    {
       throw new ReceiverDownException("All receivers are down.Try sending data later on.");
    }

    is = new BufferedInputStream(is);
    // Marking with Integer.MAX_VALUE makes the buffer keep every byte read, so reset can rewind to
    // the start for each retry; the whole payload may end up held in memory.
    is.mark(Integer.MAX_VALUE);
    for(;;)
    {
      if(name == null)
      {
          return;
      }

      try
      {
        // On the first attempt this rewinds to the mark, which is the start, so every receiver is
        // sent the same bytes.
        is.reset();
        client.send(name, is);
        return;
      }
      catch(ReceiverDownException ex)
      {
          ETSenderEnv.log(0, "Receiver is down :"+name, ex);
          pool.setReceiverDown(name);
      }
      catch(IOException ex)
      {
           ETSenderEnv.log(0, "IOException occured while sending data th' http client.", ex);
          pool.setReceiverDown(name);
      }
      catch(Exception ex)
      {
           ETSenderEnv.log(0, "IOException occured while sending data th' http client.", ex);
          pool.setReceiverDown(name);
          return;
      }

      // The loop ends only by a successful send, an unexpected exception, or this throw once the
      // pool has no active receiver.
      name = pool.getActiveReceiver(false);
      if(name == null)
      {
         throw new ReceiverDownException("All receivers are down.Try sending data later on.");
      }
    }
	}

	/**
	 * Uses the same failover as the stream version; the array can be passed again unchanged, so no
	 * marking is needed.
	 */
	public synchronized void send(byte[] msg)throws ReceiverDownException
	{
    if(pool == null || client == null)
    {
       ETSenderEnv.log(0, "Pool object OR Client object  is null");
       return;
    }

    String name = pool.getActiveReceiver(false);
    if(name == null)
    {
       throw new ReceiverDownException("All receivers are down.Try sending data later on.");
    }

    for(;;)
    {
      if(name == null)
      {
          return;
      }

      try
      {
        client.send(name, msg);
        return;
      }
      catch(ReceiverDownException ex)
      {
          ETSenderEnv.log(0, "Receiver is down :"+name, ex);
          pool.setReceiverDown(name);
      }
      catch(IOException ex)
      {
           ETSenderEnv.log(0, "IOException occured whilesending data th' http client.", ex);
          pool.setReceiverDown(name);
      }
      catch(Exception ex)
      {
           ETSenderEnv.log(0, "IOException occured while sending data th' http client.", ex);
          pool.setReceiverDown(name);
          return;
      }

      name = pool.getActiveReceiver(false);
      if(name == null)
      {
         throw new ReceiverDownException("All receivers are down.Try sending data later on.");
      }
    }
	}
}
