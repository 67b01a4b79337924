/*
 * Keeps the configured receivers in an up list, with the primary at its head, and in a down list,
 * and hands out the head of the up list as the receiver to use. A receiver reported down moves to
 * the down list and may get a checker thread. When a checker reports it back up, it rejoins the up
 * list and a thread blocked in getActiveReceiver is woken.
 */
package com.sun.esmc.et.sender;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
* Keeps the configured primary and secondary receivers in up and down lists.
*/
public class ReceiverPoolImpl {
	private String primary = null;
	private static String pstation = null;
	private static String sstations = null;
	private List upreceivers = new ArrayList();
	public List downreceivers = new ArrayList();
	private ReceiverCheckerPoolImpl tracker = null;

	static {
		pstation = ((String) ETSenderEnv.getProperty(
					"PRIMARY_RECEIVER_NAME", "")).trim();
		if (pstation.equals(""))
			ETSenderEnv.log(0,
						    "You must specify primary receiver name in configuration file.");
		sstations =
				((String) ETSenderEnv.getProperty(
					 "SECONDARY_RECEIVER_NAMES",
					 "")).trim();
		if (sstations.equals(""))
			ETSenderEnv.log(2,
						    "No secondary receiver specified in configuration file.");
	}

	/**
	 * Example: primary "p" and secondaries "a,b" give the up list [p, a, b] and primary p. With no
	 * primary configured, the first secondary becomes primary; with no receivers at all, primary
	 * and tracker stay null.
	 */
	public ReceiverPoolImpl() {
		if (!sstations.equals("")) {
			StringTokenizer st = new StringTokenizer(sstations, ",");
			while (st.hasMoreTokens()) {
				upreceivers.add(st.nextToken());
			}
		}
		if (!pstation.equals(""))
			upreceivers.add(0, pstation);
		if (upreceivers.size() == 0) {
			ETSenderEnv.log(0,
						    "You must specify atleast one receiver in configuration file.");
			return;
		}
		primary = (String) upreceivers.get(0);
		tracker = new ReceiverCheckerPoolImpl(this);
	}

	public synchronized void exit() throws Exception {
		tracker.exit();
	}

	/**
	 * Returns the head of the up list. When the list is empty and block is true, it waits once for
	 * notify() from setReceiverUp. If the list is still empty after waking, or the wait is
	 * interrupted, primary is returned instead; with block false, an empty list gives null.
	 */
	public synchronized String getActiveReceiver(boolean block) {
		ETSenderEnv.log(2, new StringBuffer("active receivers :")
				.append(upreceivers.toString()).toString());
		try {
			if (upreceivers.isEmpty()) {
				ETSenderEnv.log(2, "no active receivers.");
				if (block) {
					wait();
				} else
					return null;
			}
		} catch (InterruptedException ex) {
			ETSenderEnv.log(0,
						    "ReceiverPoolImpl thread was interrupted.", ex);
			return primary;
		}
		try {
			String receiver = (String) upreceivers.get(0);
			ETSenderEnv.log(2, new StringBuffer("up receiver name :")
					.append(receiver).toString());
			return receiver;
		} catch (IndexOutOfBoundsException iox) {
			ETSenderEnv.log(0,
						    "No receiver available",
						    iox);
			return primary;
		}
	}

	public boolean isPrimary(String name) {
		return name.equalsIgnoreCase(primary);
	}

	/**
	 * Locks the pool, as the methods that change the list do.
	 */
	public boolean isPrimaryAlive() {
		synchronized (this) {
			return upreceivers.contains(primary);
		}
	}

	public synchronized void setReceiverDown(String name) {
		ETSenderEnv.log(2, new StringBuffer("name :")
				.append(name).append(" is down").toString());
		if (upreceivers.contains(name)) {
			// Loops until every copy of the name is gone, since remove() drops only the first
			// match.
			while (upreceivers.contains(name)) {
				ETSenderEnv.log(2, "inside while loop");
				boolean success = upreceivers.remove(name);
				ETSenderEnv.log(2,
							    new StringBuffer(String.valueOf(name))
				.append(" removed from uplist")
				.toString());
				if (!success)
					ETSenderEnv.log(0,
									new StringBuffer("Error occured while removing receiver :")
									.append(name).toString());
			}
		} else {
			ETSenderEnv.log(2,
							new StringBuffer(String.valueOf(name))
			.append(" not found in uplist")
			.toString());
		}
		// The down list holds a name once, so repeated down reports start a checker only on the
		// first.
		if (!downreceivers.contains(name)) {
			ETSenderEnv.log(2,
							new StringBuffer(String.valueOf(name))
			.append(" not in downslist")
			.toString());
			downreceivers.add(name);
			ETSenderEnv.log(2, new StringBuffer("start tracking ")
					.append(name).toString());
			startReceiverChecker(name);
		}
	}

	public synchronized void setReceiverUp(String name) {
		if (downreceivers.contains(name))
			downreceivers.remove(name);
		// The primary goes back to the head, so getActiveReceiver returns it again ahead of any
		// secondary.
		if (!upreceivers.contains(name))
			if (name.equalsIgnoreCase(primary))
				upreceivers.add(0, name);
			else
				upreceivers.add(name);
		// notify() wakes a single waiter in getActiveReceiver.
		notify();
	}

	/**
	 * The primary is always tracked; a secondary is tracked only while the primary is not in the
	 * up list.
	 */
	private synchronized void startReceiverChecker(String name) {
		if (name.equalsIgnoreCase(primary))
			tracker.track(name);
		else if (!upreceivers.contains(primary) )
			tracker.track(name);
	}
}
