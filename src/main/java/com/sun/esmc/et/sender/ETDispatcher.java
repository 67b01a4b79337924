/*
 * Accepts messages into a PersistentQueueImpl in a store directory, which MessageSenderImpl,
 * started by the constructor, drains. send applies two configured thresholds on queue size. At
 * INF_LIMIT it enters a mode that discards alarm messages below INF_LIMIT_SEV, and it leaves that
 * mode when the size falls below the limit. At CLR_LIMIT it removes one queued entry before
 * adding. exit kills the sender and drops both references.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.PersistentQueue;
import com.sun.esmc.util.PersistentQueueException;
import com.sun.esmc.util.PersistentQueueImpl;

/**
 *Dispatcher which stores messages in a persistent queue
 *that is drained by a message sender.
 **/
public class ETDispatcher implements Dispatcher
{
	/**
	 * This queue is shared with the sender created in the constructor, which removes messages from
	 * it.
	 */
	private PersistentQueue pqueue = null;
	private MessageSenderImpl sender = null;

  /**
   *Read config parameters.
   **/
  private static int infLimit = 5000;
  /**
   * These defaults are overwritten by the static block from properties.
   */
  private static int infLimitSev = 2;
  private static int clrLimit= 7000;
  private static String limitINFFlag = "true";
  private static String limitCLRFlag = "true";
  /**
   * Carries the drop mode between calls; it is static, so all instances share it.
   */
  private static boolean ignoreINF = false;
  static
  {
      String limitINF = (String)ETSenderEnv.getProperty("INF_LIMIT", "5000");
      String limitSEV = (String)ETSenderEnv.getProperty("INF_LIMIT_SEV", "2");
      String limitCLR = (String)ETSenderEnv.getProperty("CLR_LIMIT", "7000");
      // A non-numeric property value makes the Integer constructor throw NumberFormatException
      // here, which fails class initialization.
      infLimit = (new Integer(limitINF)).intValue();
      clrLimit = (new Integer(limitCLR)).intValue();
      infLimitSev = (new Integer(limitSEV)).intValue();
      // The flags are trimmed and later compared ignoring case with "true"; any other value turns
      // that limit off.
      limitINFFlag = ((String)(ETSenderEnv.
                                       getProperty("INF_LIMIT_FLAG", "true"))).
                                                      trim();
      limitCLRFlag = ((String)(ETSenderEnv.
                                       getProperty("CLR_LIMIT_FLAG", "true"))).
                                                      trim();

  }

	public ETDispatcher()throws Exception
	{
		this((String)ETSenderEnv.getProperty("ETSENDER_MSG_STORE_DIR", "/var/opt/SUNWsrs/messages/etsender/"));
	}

	public ETDispatcher(String storedir)throws Exception
	{
		ETSenderEnv.log(2, "Inside ETDispatcher(str)");
		ETSenderEnv.log(2, "store dir :"+storedir);

		try
		{
			// The queue is built first because the sender drains it; if creation fails the
			// exception is rethrown and no sender is started.
			pqueue = new PersistentQueueImpl(storedir);
			ETSenderEnv.log(2, "Persistent Queue got created :"+storedir);
		}
		catch(PersistentQueueException ex)
		{
			ETSenderEnv.log(0, "Persistent Queue initialization failed.", ex);
			throw ex;
		}

		//start MessageSender
		sender = new MessageSenderImpl(pqueue);
		sender.start();

		ETSenderEnv.log(2, "message sender obj created.");
	}
	/**
	 *Shuts down the dispatcher.
	 **/
	public synchronized void exit()throws Exception
	{
		ETSenderEnv.log(0,"inside exit() method of dispatcher");

		//Kill message sending thread.
		sender.kill();
		ETSenderEnv.log(0,"sender thread killed.");

		// After exit, send reaches a null queue, so the exception is logged and rethrown.
		sender = null;
		pqueue = null;

    		ETSenderEnv.log(0,"returning from exit()");
	}

	public static void main(String[] args)throws Exception
	{
		// args[0] is the store directory; three heartbeat messages are queued.
		ETDispatcher dispatcher = new ETDispatcher(args[0]);
		dispatcher.send(new HeartBeatMessage(5));
		dispatcher.send(new HeartBeatMessage(8));
		dispatcher.send(new HeartBeatMessage(9));
	}
	/**
   *Removes the oldest message from the queue.
   **/
  private void popQueueElement()throws Exception
  {
      ETSenderEnv.log(2,"Removing one msg from queue.");
      try
      {
        // Removes exactly the object returned; if the queue yields nothing, nothing is removed.
        Object obj = pqueue.get(false);
        if(obj != null)
        {
           pqueue.remove(obj);
        }
        ETSenderEnv.log(2,"One msg removed.");
      }
      catch(Exception ex)
      {
        ETSenderEnv.log(0,"Empty'ng of queue failed.",ex);
        throw ex;
      }
  }

	public synchronized void send(Message msg)throws Exception
	{
		try
		{
			ETSenderEnv.log(2,"add msg to persistent queue"+msg.toXML());
       //check if limit is reached.
     if(limitINFFlag.equalsIgnoreCase("true"))
    {

       // The mode switches on and off at the same size. With the default of 5000, a size of 5000
       // turns dropping on and 4999 turns it off; the warning is logged only when dropping is
       // switched on.
       if(pqueue.size() >= infLimit )
       {
          //if ignoreINF is false.
          if(ignoreINF == false)
          {
             ETSenderEnv.log(0, "WARNING : Low Severity Messages will be dropped from now on.");
             ignoreINF = true;
          }
       }
       else
       {
           if(ignoreINF == true)
              ignoreINF = false;
       }
    }

      if(limitCLRFlag.equalsIgnoreCase("true"))
      {
        // At the limit one queued message is discarded before adding one that is not trashed
        // below. For example, with 7000 queued and the default limit, one is removed and the new
        // one added, so the size stays at 7000.
        if(pqueue.size() >= clrLimit && !(ignoreINF && msg instanceof AlarmMessage
                                          && ((AlarmMessage)msg).getSeverity() < infLimitSev))
        {
          //pop out one element from queue.
          ETSenderEnv.log(2,"Calling popQueueElement.");

          popQueueElement();
        }
      }

    // Only AlarmMessages are trashed; other message types are queued even while dropping is on.
    // With INF_LIMIT_SEV 2, severity 1 is trashed and severity 2 is kept.
    if(((ignoreINF == true) && (msg instanceof AlarmMessage)))
    {

          AlarmMessage amsg = (AlarmMessage)msg;
          if( amsg.getSeverity() < infLimitSev )
          {
              //trash message
             ETSenderEnv.log(0, "WARNING : Trashing message :"+msg.toXML());
                return;
              }
              else
              {
                 ETSenderEnv.log(2,"Message will not be trashed.");
              }

    }

     // The limit checks above used the size before this put, so after a pop at the limit the size
     // stays the same.
     pqueue.put(msg);

			ETSenderEnv.log(2,"added msg"+msg.toXML());
		}
		catch(Exception ex)
		{
			ETSenderEnv.log(0,"Send message failed.Message :"+msg.toXML(),ex);
			throw ex;
		}
	}

	public synchronized void send(byte[] msg)throws Exception
	{
	}
}
