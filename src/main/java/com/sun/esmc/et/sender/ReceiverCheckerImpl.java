/*
 * Runs as a thread that polls down receivers by posting a heartbeat message to each, and stops
 * once one of them answers. run() walks the shared down list in order and calls check() for each
 * name. An HTTP 200 reply makes it report that receiver up to the pool and end, and finding the
 * primary alive also ends it. The down list is shared with add(), which locks on it. The state
 * field is shared with kill(), whose interrupt ends the sleep between rounds.
 */
package com.sun.esmc.et.sender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
* This class sends out check heartbeat message to receivers which are in down state.
* It is kept running until receiver comes up.
*/
public class ReceiverCheckerImpl extends StateThreadImpl{
	private static String hbinterval = "15";
	private static final String CONTENTTYPE_KEY = "Content-type";
	private static final String CONTENTTYPE_VALUE = "application/tigris; data=TigrisMessage";
	private static final int ZERO=0;
	private int interval = 2000;
	private int attempts = 3; 
	/**
	 * Replaced by the list passed to the constructor; add() and the reads in run() lock on that
	 * list object.
	 */
	private List downs = new ArrayList();
	private ReceiverPoolImpl pool = null;
	private static String servlet = "/ETMessage";
	private static String dtdversion = "1.0";
	private static String hostname = "localhost";
	private static String hostip = "127.0.0.1";
	static {
		// The static block runs once at class load, so every checker uses the values read here.
		servlet = (String)ETSenderEnv.getProperty("RECEIVER_SERVLET", "/ETMessage");
		hbinterval=(String)ETSenderEnv.getProperty("HEARTBEAT_INTERVAL","15");
		try {
			Integer.parseInt(hbinterval);
		} catch (NumberFormatException ex) {
			hbinterval = "15";
		}
		dtdversion=(String)ETSenderEnv.getProperty("DTD_VERSION","1.0");
		hostname=(String)ETSenderEnv.getProperty("SUNMC_SERVER","localhost");
		hostip=(String)ETSenderEnv.getProperty("SUNMC_SERVER_IP","127.0.0.1");
	}
	/**
	 * The list becomes the shared down list, period is the pause in milliseconds between rounds,
	 * and callback receives the up report.
	 */
	public ReceiverCheckerImpl(List list, int period, ReceiverPoolImpl callback){
		downs = list;
		interval = period;
		pool = callback;
	}
	
	/**
	 * Ignores a name already present, so a receiver is polled at most once per round.
	 */
	public void add(String name) {
		synchronized(downs) {
			if(!downs.contains(name)) {
				downs.add(name);
			}
		}
	}
	
	private boolean check(String name) throws Exception{
		HttpURLConnection conxn = null;
		// check if receiver is up
		try {
			//make a post request with heatbeat message to specific receiver.
			//if success(== HTTP/200), return true;
			String dest = new StringBuffer("http://").append(name)
			.append(servlet).append("/").toString();
	
	
	        // The heartbeat header always carries sequence number zero; header, heartbeat element
	        // and closing tag are written in that order to form one document.
	        String header = new StationMessage(dtdversion,
	                                           ZERO, ETSenderEnv.getSRSTimestamp(), hostip, hostname)
	                                           .toXML();
	        // A non-numeric HEARTBEAT_INTERVAL was replaced by 15 at class load.
	        String message = new HeartBeatMessage(new Integer(hbinterval)
                .intValue()).toXML();
	
	        String footer = "</srs_station_message> ";
			URL url = new URL(dest);
            conxn = (HttpURLConnection)url.openConnection();  
            conxn.setRequestMethod("POST");
            conxn.setDoOutput(true);
            conxn.setRequestProperty(CONTENTTYPE_KEY, CONTENTTYPE_VALUE);
           
            ETSenderEnv.log(2,"sending checker message...");
            OutputStream httpOut = conxn.getOutputStream();
            ETSenderEnv.log(2,new StringBuffer("checker header :")
            			.append(header).toString());
            httpOut.write(header.getBytes());
            ETSenderEnv.log(2, new StringBuffer("checker msg :")
            					.append(message).toString());
            httpOut.write(message.getBytes());
            ETSenderEnv.log(2, new StringBuffer("checker footer :")
            						.append(footer).toString());
            httpOut.write(footer.getBytes());
           	httpOut.flush();
           
	        ETSenderEnv.log(2,"reading http response..");
           	InputStream httpIn = conxn.getInputStream();
           
		        
	        ETSenderEnv.log(2,"make buffer stream..");
	        BufferedReader httpBuffIn = new BufferedReader(new InputStreamReader(httpIn));
			String line = null;
			ETSenderEnv.log(2,"start reading...");
	            // The HTTP server response appears on the InputStream opened on
	            // the HttpURLConnection object.
	            while (true) {
	            	line = httpBuffIn.readLine();
	            	ETSenderEnv.log(2,new StringBuffer("read line :")
	            				.append(line).toString());
	            	if (line == null) {
	            		break;
	            	}
					ETSenderEnv.log(2,new StringBuffer("Http server response: ")
								.append(line).toString());
					}
			
			ETSenderEnv.log(2,new StringBuffer("HTTP Response code is :")
						.append(conxn.getResponseCode()).toString());
			if (conxn.getResponseCode() != HttpURLConnection.HTTP_OK){
	            ETSenderEnv.log(2,"Code != OK");
	                throw new IOException(conxn.getResponseMessage());
            }
	        ETSenderEnv.log(2,"closing input streams");
            // close the streams and the connection
            httpOut.close();
            httpIn.close();
            conxn.disconnect();
            
			ETSenderEnv.log(2,new StringBuffer("Check for receiver :")
							.append(name)
							.append(" succeeded.").toString());
							
		} catch (IOException ex) {
			ETSenderEnv.log(2,new StringBuffer("Check for receiver ")
									.append(name)
									.append(" failed.").toString(), ex);
			if (conxn != null)
				conxn.disconnect();
			return false;
		}catch (Exception ex) {
			ETSenderEnv.log(2,new StringBuffer("Check for receiver ")
									.append(name)
									.append(" failed.").toString(), ex);
			throw ex;
		}
		
		return true;
	}
	/**
	 * Rounds repeat while state stays RUNNING; each name is checked in list order, and a round
	 * ends with a sleep of interval milliseconds. The primary is looked up before every check, so
	 * a primary coming back ends even a secondary checker.
	 */
	public void run() {
		state = ThreadState.RUNNING;
		try {
			while (state == ThreadState.RUNNING) {
				for(int i = 0; downs.size() > i; i ++) {
					if(pool.isPrimaryAlive()){
						// if primary is active secondarychecker thread
						//  dies after some iteration
						ETSenderEnv.log(2, "Primary is alive.");
						state = ThreadState.DIE;
						return;
						
					}
					String name;
					synchronized(downs) {
						// Only the get is locked, while size is read unlocked in the loop test, so
						// names appended by add() mid-round are checked in the same round.
						name = (String)downs.get(i);
					}
					if(check(name)) {
						ETSenderEnv.log(2, new StringBuffer("Receiver :")
										.append(name)
										.append(" is up.").toString());
						// Only the receiver that answered is reported up, after which the thread
						// ends.
						pool.setReceiverUp(name);
						
						state = ThreadState.DIE;
						return;
					} else if (state != ThreadState.RUNNING) {
						// Reached when the check failed and kill() set another state meanwhile;
						// the thread returns without sleeping.
						return;
					}
				}
				sleep(interval);
			}
		} catch(InterruptedException ex) {
			// Interrupting the thread, as kill() does, ends a pending sleep here and marks the
			// thread DIE.
			ETSenderEnv.log(0, "ReceiverCheckerImpl thread was interrupted.", ex);
			state = ThreadState.DIE;
			return;
		} catch(Exception ex) {
			// Non-IO failures rethrown by check() end the checker instead of being retried.
			ETSenderEnv.log(0, "Check failed and unknown error has occured.", ex);
			state = ThreadState.DIE;
			return;
		}
	}
}
