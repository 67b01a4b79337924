package com.sun.esmc.et.sender;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * TopologyFetcher
 * The class puts topology info requests onto a queue and runs them one after another.
 * It has two timers, one for the periodic refresh (every twenty four hours by default), the other
 * a one time timer for the initial fetch. User requests are put onto the same queue.
 */

public class TopologyFetcher extends Thread implements Triggerable
{

	/**
	 * Timer-driven requests, user requests and the queue are all tied to this dispatcher.
	 */
	private ETDispatcher dispatcher;
	private TopoInfoThread topoThread = null;
	private ClockThread timer;

	private static RequestQueue queue = null;
	private boolean onetimer = false;

	private int hours = Integer.parseInt( (String) ETSenderEnv.getProperty("TOPOLOGY_REFRESH_INTERVAL", "24") );
	private int iperiod = Integer.parseInt((String) ETSenderEnv.getProperty("TOPOLOGY_INIT_INTERVAL", "3")); // in minute


	public TopologyFetcher(ETDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
		this.queue = new RequestQueue();
		// Refresh period in milliseconds: the default 24 hours gives 24 * 60 * 60 * 1000 =
		// 86,400,000.
		int interval = hours * 60 * 60 * 1000;
		ETSenderEnv.log(2, "start daily topo timer");
		timer = new ClockThread( interval, this, false);
		timer.start();

		if(!onetimer)
		{
			ETSenderEnv.log(2,"start init topo timer");
			// One-shot first fetch after iperiod minutes; the default of 3 gives 180,000 ms.
			ClockThread inittimer = new ClockThread( (iperiod * 60 * 1000), this, true);
			inittimer.start();
			onetimer = true;
		}
	}

	private void forkTopoInfoThread()
	{
		topoThread.start();
	}


	// Public methods
	// -------------------------------------------------------------------------

	public void handleTrigger()
	{
		// Timer requests pass no response object, while user requests pass theirs.
		Thread nextThread = new TopoInfoThread(dispatcher, null);
		queue.insert(nextThread);
	}

	public void handleUserRequest(HttpServletRequest req, HttpServletResponse res)
	{
		Thread nextThread = new TopoInfoThread(dispatcher, res);
		queue.insert(nextThread);
	}


	public void run()
	{
		while(true)
		{
			ETSenderEnv.log(2, "Inside run() method.");
			Object o = queue.retrieve();
			// Waits for the previous fetch to end, so only one TopoInfoThread started here runs at
			// a time.
			if(topoThread != null && topoThread.isAlive())
			{
				try{ topoThread.join(); }
				catch(Exception ex){
					ETSenderEnv.log(0, "Exception occured :", ex);
				}
			}

			// This cast holds because this class only ever queues TopoInfoThread instances.
			topoThread = (TopoInfoThread) o;
			forkTopoInfoThread();
		}
	}


	public void trigger()
	{
		handleTrigger();
	}
}
