/*
 * Receives alarm records from the SunMC server in batches through an asynchronous iterator
 * callback, reconciles each one with the alarm table and pushes the alarms to forward into the
 * sender queue. init creates the two request objects and issues the first alarm request with this
 * object as the response handler. After that, each non-empty batch delivered to getAlarmResponse
 * asks the same iterator for the next batch. Fetching therefore continues until a batch is empty,
 * the request status reports an error, or exit has been called. The FSCAN filter settings are
 * static, read once when the class loads and shared by every instance.
 */
package com.sun.esmc.et.sender;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMRawDataRequest;
import com.sun.symon.base.client.SMRequestStatus;
import com.sun.symon.base.client.alarm.SMAlarmIteratorAsync;
import com.sun.symon.base.client.alarm.SMAlarmObjectData;
import com.sun.symon.base.client.alarm.SMAlarmObjectRequest;
import com.sun.symon.base.client.alarm.SMAlarmObjectResponse;
import com.sun.symon.base.client.alarm.SMAlarmOperationStatus;

import java.util.Date;
import java.util.Vector;

/**
 *Callback which fetches alarms from the sunmc server in batches
 *and keeps the alarm table and the sender buffer up to date.
 *Open alarms already present in the table are skipped.
 *
 *It also filters out the FSCAN alarms according to the
 *FSCAN_STR, FSCAN_MECHANISM and IGNORE_FSCAN_MODULES properties. Such
 *alarms are acknowledged one by one on the sunmc server.
 **/
public class ClosedAlarmFetcher implements SMAlarmObjectResponse
{
  /**
   * alarmreq starts the alarm fetch and ackreq is used only for acknowledgements; both are created
   * in register, so init must run before any fetch or ack.
   */
  private SMAlarmObjectRequest alarmreq = null;
  private SMAlarmObjectRequest ackreq = null;
  private AlarmTable table = null;

  private AlarmQueue buffer = null;

  /**
   * exit() and getAlarmResponse are both synchronized on this object, so exit waits for a batch in
   * progress to finish; the next callback then returns at once without requesting more, which ends
   * the fetch chain.
   */
  private boolean exit = false;
  /**
   * Alarm states are trimmed and compared ignoring case against these codes; OPEN is also the
   * forced state for mimic copies, and CLOSE is the forced state for deleted alarms that were
   * still open.
   */
  final private String OPEN = "O";
  final private String CLOSE = "C";
  final private String DELETE = "D";
  /**
   * Compared against the upper-cased module name, so the prefix matches only if it is given in
   * upper case.
   */
  private static String fscanStr = (String)ETSenderEnv.getProperty("FSCAN_STR", "FSCAN");
  private static String mechanism = (String)ETSenderEnv.getProperty("FSCAN_MECHANISM", "enable");
  /**
   * Checked with a case-sensitive substring search: with "FSCANA,FSCANB", both module "FSCANA" and
   * module "FSCAN" are excluded from acknowledgement because each occurs inside the string.
   */
  private static String ignores = (String)ETSenderEnv.getProperty("IGNORE_FSCAN_MODULES", "");

	public ClosedAlarmFetcher(AlarmTable table, AlarmQueue buffer)
  {
    this.table = table;
    this.buffer = buffer;
  }

  /**
   * Acknowledges one alarm on the server; it succeeds only when ackAlarms returns null, while a
   * non-null status vector or any exception is logged and gives false.
   */
  private boolean ackAlarm(AlarmObject alarm)
  {
    // ack now
    String[] ids = new String[1];
    String id = alarm.getId();
    try
    {
      ids[0] = id;
      Vector error = ackreq.ackAlarms(ids, "ETSender Ack Request.");
      if(error !=null)
      {
        ETSenderEnv.log(0, "Alarm ack failed for id :"+id);
        ETSenderEnv.log(0, "It may be the case that username provided for ETSender Servlet does not have enough privilege to acknowledge alarms.");
        ETSenderEnv.log(0, ((SMAlarmOperationStatus)error.get(0)).getErrorText());
        return false;
      }
    }
    catch(Exception ex)
    {
      ETSenderEnv.log(0, "Alarm ack failed for id :"+id, ex);
      return false;
    }
    return true;
  }
  /**
   *Returns true if the alarm is an unacknowledged FSCAN alarm
   *which was acknowledged successfully and should be ignored.
   **/
  private boolean checkFscan(AlarmObject alarm)
  {
     // The module must be non-null, because it is upper-cased before any other check.
     String module = alarm.getModule();
     // All four conditions must hold. For example, module "fscan_disk" upper-cases to "FSCAN_DISK"
     // and so matches, mechanism "ENABLE" passes, the module is not in the ignore list and the
     // alarm is unacked, so it is acked and dropped; an already-acked FSCAN alarm returns false
     // and is stored like any other.
     if(!(module.toUpperCase().startsWith(fscanStr) 
          && mechanism.equalsIgnoreCase("enable") 
          && ignores.indexOf(module) == -1 
          && !alarm.isAcked())
       )
     {
       return false;
     }
     // When the ack fails this returns false, so the alarm is kept and forwarded rather than
     // silently lost.
     boolean acked = ackAlarm(alarm);
     if(!acked)
     {
        ETSenderEnv.log(0, "ERROR : Ack of alarm failed.");
     }
     return acked;
  }

  public synchronized void exit()
  {
    ETSenderEnv.log(2, "Calling fetcher exit...");
    if(exit) return;

    exit = true;
  }
  /**
   *Callback method called by alarm iterator
   **/
    public synchronized void getAlarmResponse(SMRequestStatus reqStatus, Vector alarms,
                                            Object identifier, SMAlarmIteratorAsync iter)
    {
        // Returning here without requesting the next batch is what stops the iterator chain after
        // exit.
        if(exit)
        {
          ETSenderEnv.log(2,"Stopping Closed alarm fetcher...");
          return;
        }

        try
        {
          long start = System.currentTimeMillis();

          // A non-zero return code ends fetching: nothing from this batch is processed and no
          // further batch is requested.
          if(reqStatus.getReturnCode() != 0 )
            {
                ETSenderEnv.log(0, reqStatus.getMessageText());
                return;
            }

          SMAlarmObjectData[] alarmData = (SMAlarmObjectData [])alarms.toArray( new SMAlarmObjectData[0]);
          for(int i = 0; i < alarmData.length; i++)
          {
            AlarmObject alarm = null;

            String state = alarmData[i].getAlarmState();

            // Records without a state are skipped before any AlarmObject is built.
            if(state == null) continue;

            state = state.trim();

            try
            {
            	// A record that cannot be converted is skipped, and the rest of the batch goes on.
            	alarm = new AlarmObject(alarmData[i]);
            }
            catch(Exception ex)
            {
                ETSenderEnv.log(0, "Exception occured while creating alarm object.", ex );
                continue;
            }
            if(state.equalsIgnoreCase(OPEN))
            {
                // An open alarm already in the table was forwarded earlier, so it is neither
                // stored again nor queued.
                if(table.alarmExists(alarm))
                {
                   //alarm exists.Resending to the receivers is not necessary.
                   continue;
                }
                else
                {
                   ETSenderEnv.log(2, "alarm does not exist in table.");
                   //check if alarm is fscan alarm.
                   boolean ignore = checkFscan(alarm);
                   if(ignore)
                   {
                     continue;
                   }

                   // If storing in the table fails, the failure is only logged and the alarm still
                   // reaches the buffer below.
                   try
                   {
                    if(!exit) table.put(alarm);
                   }
                   catch(Exception ex)
                   {
                      ETSenderEnv.log(0, "Unable to store alarm in table.", ex);
                   }
                }
            }
            else if(state.equalsIgnoreCase(CLOSE))
            {
                // A close for a known open alarm removes the table entry, and the closed alarm is
                // then queued by the shared tail of the loop.
                if(table.openExists(alarm))
                {
                   try
                   {
                     if(!exit)table.remove(alarm);
                   }
                   catch(Exception ex)
                   {
                      ETSenderEnv.log(0, "Unable to remove alarm from table.", ex);
                   }
                }
                else
                {
                   // For a close with no open entry, a forced-OPEN copy is queued only when
                   // checkMimic accepts it; there is no continue afterwards, so the closed alarm
                   // itself is also queued after the copy.
                   if(!table.checkMimic(alarm)) continue;

                   //put in buffer
                   AlarmObject mimicalarm = new AlarmObject(alarmData[i]);
                   mimicalarm.setForcedState(OPEN);
				           ETSenderEnv.log(1, "Putting inside Buffer Mimic :"+mimicalarm.getId()+":"+mimicalarm.getHost()+":"+mimicalarm.getForcedState()+":"+mimicalarm.getSeverity());
                   try
                   {
                     if(!exit)buffer.put(mimicalarm);
                   }
                   catch(Exception ex)
                   {
                      ETSenderEnv.log(0, "Unable to store alarm in table", ex);
                   }
                }
            }
            else if(state.equalsIgnoreCase(DELETE))
            {
                // A missing close time (0) is set to the current time in seconds, for example
                // 12,345,678 ms becomes 12,345.
                if(alarm.getCloseTS() == 0)
                {
                   Date date = new Date();

                   alarm.setCloseTS(date.getTime()/1000);
                }

                // A deleted alarm is forwarded, forced to CLOSE, only if the table still held it
                // open; otherwise it is dropped.
                if(table.openExists(alarm))
                {
                   ETSenderEnv.log(0, "Found an OPEN alarm which was marked as DELETED !");
                   try
                   {
                     if(!exit)table.remove(alarm);
                   }
                   catch(Exception ex)
                   {
                      ETSenderEnv.log(0, "Unable to remove alarm from table.", ex);
                   }

                   alarm.setForcedState(CLOSE);
                }
                else
                {
                   continue;
                }
            }

            // This shared tail queues new open alarms, closes, deleted-open alarms and the closed
            // half of a mimic pair; a state other than O, C or D also reaches here unchanged.
            try
            {
              //put in buffer
			        ETSenderEnv.log(1, "Putting inside buffer :"+alarm.getId()+":"+alarm.getHost()+":"+alarm.getState()+":"+alarm.getSeverity());
              if(!exit)buffer.put(alarm);
            }
            catch(Exception ex)
            {
                ETSenderEnv.log(0, "Unable to put alarm in sender queue.", ex);
            }
          }

          long end = System.currentTimeMillis();
          if(alarms.size() > 0)
           ETSenderEnv.log(1, "Processing of "+alarms.size()+"  alarm(s) took "+(end-start)+" milliseconds !");

          try
          {
            //get more alarms
            if(alarms.size() != 0)
             getHostAlarms(true, iter);
          }
          catch(SMAPIException ex)
          {
              ETSenderEnv.log(0, "getHostAlarms() call failed.", ex);
          }
        }
        catch(Exception ex)
        {
                ETSenderEnv.log(0, "Callback method getAlarmsResponse() failed.", ex);
        }
    }
    /**
     * Intentionally empty; this handler only consumes fetch responses.
     */
    public void setAlarmResponse(SMRequestStatus reqStatus, Object identifier){}

    private void getHostAlarms( boolean batchRequest )throws SMAPIException
    {
        getHostAlarms(batchRequest, null);
    }
    /**
     *Requests the next batch from the iterator, or starts a new
     *alarm request when no iterator is given.
     **/
    private void getHostAlarms( boolean batchRequest, SMAlarmIteratorAsync iter )throws SMAPIException
    {
        try
        {
            // With batchRequest false nothing is requested.
            if( batchRequest )
            {
               if(iter != null)
               {
                 iter.getNextAlarms();
               }
               else
               {
                 // Starts a fresh fetch with this object as the response handler; a new identifier
                 // object is passed for the request.
                 alarmreq.getAlarms("57",
                        null, null, null, null, null,
                        null, null, null, this, new Object());
               }
            }
        }
        catch( SMAPIException ex)
        {
            ETSenderEnv.log(0, "Exception occured while registering as alarmlistener", ex );
            throw ex;
        }
    }

    /**
     * Must be called once before any callbacks arrive; failures are logged and rethrown to the
     * caller.
     */
    public void init(SMRawDataRequest req)throws Exception
    {
      try
      {
        ETSenderEnv.log(2, "Registering with SunMC event manager for alarms ...");
        register(req);
        ETSenderEnv.log(2, "Registeration complete.");
      }
      catch(Exception ex)
      {
        ETSenderEnv.log(0, "initialization of alarm fetcher failed.", ex);
        throw ex;
      }
    }

    private void register(SMRawDataRequest req)throws SMAPIException
    {
      try
      {
            alarmreq = new SMAlarmObjectRequest( req, null );
            ackreq = new SMAlarmObjectRequest( req, null );
            // Only the first request is made here; every later batch is requested from
            // getAlarmResponse.
            getHostAlarms( true );
      }
      catch( SMAPIException e )
      {
        ETSenderEnv.log(0, "Exception occured while connecting to SunMC server.", e );
        throw e;
      }
    }
}
