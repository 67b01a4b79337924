package com.sun.esmc.et.sender;

import java.util.ArrayList;
import java.util.List;

/*
* Keeps one checker thread for the primary receiver and one for the secondary receivers.
*/
public class ReceiverCheckerPoolImpl implements ReceiverCheckerPool{
	private ReceiverCheckerImpl secondary = null;
	private ReceiverCheckerImpl primary = null;
	private ReceiverPoolImpl pool = null;
	private static int pperiod = 3000;
	private static int speriod = 5000;
	static {
		ETSenderEnv.log(2,"inside static block");
		// The property is in seconds: "10" gives 10000 ms. A non-numeric value throws here and the
		// class fails to load.
		pperiod = 1000*new Integer((String)ETSenderEnv.getProperty("HTTP_P_RETRY_INTERVAL","10")).intValue();
		ETSenderEnv.log(2,new StringBuffer("pperiod :").append(pperiod).toString());
		speriod = 1000*new Integer((String)ETSenderEnv.getProperty("HTTP_S_RETRY_INTERVAL","15")).intValue();
		ETSenderEnv.log(2,new StringBuffer("speriod :").append(speriod).toString());
	}
	public ReceiverCheckerPoolImpl(ReceiverPoolImpl pool) {
		this.pool = pool;
	}
	
	public synchronized void exit() throws Exception {
		if(primary != null) {
			// kill checker thread if primary
			primary.kill();
			primary = null;
		}
		if(secondary != null) {
			// kill checker thread if secondary
			secondary.kill();
			secondary = null;
		}
	}
	
	/**
	 * The primary always gets a new checker, replacing a running one. Secondaries share one
	 * checker, which is reused while RUNNING or ALIVE and otherwise replaced.
	 */
	public synchronized void track(String name) {
		if (pool.isPrimary(name)) {
			// if root station
			
			if(primary != null) {
				// already running and PRIMARY
				primary.kill();
				primary = null;
			}
			List list = new ArrayList();
			list.add(name);
			primary = new ReceiverCheckerImpl(list, pperiod, pool);
			primary.start();
			
		} 
		else {
			// if regular station
			if(secondary != null) {
				// already running and SECONDARY
				ThreadState state = secondary.getThreadState();
				if(state != ThreadState.RUNNING && state != ThreadState.ALIVE) {
					secondary.kill();
					secondary = null;
					
				} 
				else {
					// checker was initiated earlier, include this host
					secondary.add(name);
				}
			} 
			// Reached when there was no checker or the finished one was dropped above.
			if (secondary == null){
				// make new secondary checker
				List list = new ArrayList();
				list.add(name);
				secondary = new ReceiverCheckerImpl(list, speriod, pool);
				secondary.start();
			}
		}
	}
}
