/*
 * Runs once as a thread that checks whether the event manager answers, then tells the heartbeat
 * sender the outcome. The probe builds an alarm request on the fetcher's raw data request, asks
 * for alarms under the heartbeat request id, and closes the sync connection. A failed probe is
 * retried up to the attempt count before notifyError or notifySuccess is called. The shared state
 * field goes to RUNNING on entry and DIE on exit.
 */
package com.sun.esmc.et.sender;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.alarm.SMAlarmObjectRequest;

import java.util.Vector;

/**
 * This class checks for the existence of the
 * TopologyManager and EventManager. 
 *
 */

public class SunMCCheckerImpl extends StateThreadImpl {
        
  /**
   * Retries after the first failed probe, so run makes at most six probe calls with the value 5.
   */
  private int attempts = 5;
  private HeartBeatSender sender = null;
  private AlarmFetcher fetcher = null;

  /**
   * Read once at class load, each falling back to the given default when the property is unset.
   */
  private static String server = (String)ETSenderEnv.getProperty("SUNMC_SERVER", "localhost" );
  private static String port = (String)ETSenderEnv.getProperty("SUNMC_PORTNO", "2099" );
  private static String username = (String)ETSenderEnv.getProperty("SUNMC_USER","sunmcuser");
  private static String userpasswd = (String)ETSenderEnv.getProperty("SUNMC_PASSWORD","sunmcpassword");
  private static String publickey = (String)ETSenderEnv.getProperty("SUNMC_KEY","PUBLIC_KEY_PLACEHOLDER");
  private static String reqid = (String)ETSenderEnv.getProperty("SUNMC_HB_REQ_ID","88");

  public SunMCCheckerImpl(HeartBeatSender sender,AlarmFetcher fetcher) {
    this.sender = sender;
    this.fetcher = fetcher;
  }
    
  /**
   * Returns true only when getAlarms and size() finish without throwing; a null fetcher or null
   * request returns false without connecting.
   */
  private boolean checkEventManager() {

    try {
      if (fetcher == null)
	return false;
      ETSenderEnv.log(2,"Trying to connect to event manager for heartbeat check.");
      SMRawDataRequest req = fetcher.getReqObject();
      if (req == null)
	return false;
      else {
	ETSenderEnv.log(2,"Requesting alarms.");
	SMAlarmObjectRequest alarmreq = new SMAlarmObjectRequest(req,null);
	try {
	  Vector halarms = alarmreq.getAlarms(reqid, null, null, null, "{F}", null, "{DIS}", null, null).getData();
	  ETSenderEnv.log(2,"alarms size :" +halarms.size());
	} finally {
	  ETSenderEnv.log(2,"Closing heartbeat conxn.");
	  alarmreq.closeSyncConnection();
	  ETSenderEnv.log(2,"Heartbeat conxn closed.");
	}
	return true;
      }
    }
    catch(SMAPIException ex) {
      String msgKey = null;
      boolean status = false;
      // The reason code only picks the logged message key; every branch returns false.
      int code = ex.getReasonCode();
      switch(code) {
	case  1 :
          msgKey = "securityerror ";
	  status = false;
	  break;
	case  2 :
          msgKey = "invalidurl";
	  status = false;
	  break;
	case  3 :
          msgKey = "datarequest ";
	  status = false;
	  break;
	case  4 :
          msgKey = "timeout";
	  status = false;
	  break;
	case  5 :
          msgKey = "wrongtype";
	  status = false;
	  break;
	case  6 :
          msgKey = "notwritable";
	  status = false;
	  break;
	case  7 :
          msgKey = "nosuchobject";
	  status = false;
	  break;
	default :
          // For example, reason code 9 logs "UNKNOWN <9>".
          msgKey = new StringBuffer().append("UNKNOWN <").append(code).append(">").toString();
	  status = false;
	  break;
      }
      ETSenderEnv.log(0,new StringBuffer("Checking of event manager failed :").
			                append(msgKey).toString(),
			                ex);
      return status;
    }
    catch(Exception ex) {
      // This also covers a null vector from getData, which fails at size().
      ETSenderEnv.log(0,"Not sure if event manager is up.",ex);
      return false;
    }

  }

  private boolean checkTopoManager() {
    return true;
  }

  public void run() {
    ETSenderEnv.log(2,"Checking for event manager...");
    state = ThreadState.RUNNING;
    boolean eventflag = checkEventManager();
    if (!eventflag) {
      // If the first probe fails, count starts at 5 and the loop stops at the first success or
      // after five more failures.
      int count = attempts;
      while(!eventflag && count>0) {
        eventflag = checkEventManager();
	count--;
      }
    }
    // A null sender is only logged; the probe result is then never delivered.
    if (sender == null)
      ETSenderEnv.log(0,"Sender is null.");
    if (!eventflag) {
      ETSenderEnv.log(2,"notify error.");
      if (sender != null)
	sender.notifyError();
    }
    else {
      ETSenderEnv.log(2,"notify success.");
      if (sender != null)
	sender.notifySuccess();
    }
    // Set last, after the sender has been notified.
    state = ThreadState.DIE;
  }

}
