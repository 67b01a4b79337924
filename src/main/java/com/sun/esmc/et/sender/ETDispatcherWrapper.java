/*
 * Hands messages synchronously to a single lazily created DGMessageSenderImpl, with no queueing,
 * so each send blocks until delivery succeeds or failover runs out. A Message is converted to the
 * bytes of its XML. ReceiverDownException and other failures are logged and rethrown to the
 * caller.
 */
package com.sun.esmc.et.sender;

import java.io.InputStream;

/**
 *Singleton dispatcher which hands messages directly to a DGMessageSenderImpl.
 */
public class ETDispatcherWrapper implements Dispatcher
{

	private static ETDispatcherWrapper wrapper = null;
	private DGMessageSenderImpl sender = null;

	private ETDispatcherWrapper()
	{
		sender = new DGMessageSenderImpl();
	}
	/**
	 *Shuts down the dispatcher.
	 **/
	public synchronized void exit()throws Exception
	{
		//Kill message sending thread.
		sender.kill();

		// After exit, further sends reach a null sender, and the exception is logged and rethrown.
		sender = null;
	}

	public static ETDispatcherWrapper getInstance()
	{
		if(wrapper == null)
			wrapper = new ETDispatcherWrapper();

		return wrapper;
	}

public static void main(String[] args)throws Exception
{
// Sends three payloads, pauses five seconds, then sends two more.
Dispatcher dwrapper = ETDispatcherWrapper.getInstance();
String one = "asdjadlkasjdlasjdlkasjldkasldjalsdj";
String two = "asdjadlkasjdlasjdlkasjldkasldjalsdj";
String three = "asdjadlkasjdlasjdlkasjldkasldjalsdj";
String four = "asdjadlkasjdlasjdlkasjldkasldjalsdj";
String five = "asdjadlkasjdlasjdlkasjldkasldjalsdj";

dwrapper.send(one.getBytes());
dwrapper.send(two.getBytes());
dwrapper.send(three.getBytes());

try{
Thread.sleep(5000);
}
catch(Exception ex)
{}

dwrapper.send(four.getBytes());
dwrapper.send(five.getBytes());

}

	public synchronized void send(Message msg)throws Exception
	{
		// getBytes uses the platform default charset.
		send(msg.toXML().getBytes());
	}

	public synchronized void send(InputStream is)throws Exception
	{
		try
		{
			ETSenderEnv.log(2, "send info msg to message sender");
			sender.send(is);
		}
    		catch(ReceiverDownException ex)
    		{
        		ETSenderEnv.log(0, "All receivers are down.", ex);
        		throw ex;
    		}
		catch(Exception ex)
		{
			ETSenderEnv.log(0, "Send message failed.", ex);
        		throw ex;
		}
	}
	public synchronized void send(byte[] msg)throws Exception
	{
		try
		{
			ETSenderEnv.log(2, "send info msg to message sender");
			sender.send(msg);
		}
    catch(ReceiverDownException ex)
    {
        ETSenderEnv.log(0, "All receivers are down.", ex);
        throw ex;
    }
		catch(Exception ex)
		{
			ETSenderEnv.log(0, "Send message failed.", ex);
        		throw ex;
		}
	}
}
