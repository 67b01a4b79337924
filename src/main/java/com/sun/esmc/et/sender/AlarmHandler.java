package com.sun.esmc.et.sender;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class reads from the queue of alarm objects, constructs messages
 * from alarm objects and sends them to the dispatcher.
 * Once the alarm has been taken out from the queue, moveNext() has to be called as
 * the alarms are not yanked/removed from the queue.
 */

public class AlarmHandler extends StateThreadImpl
{

    private AlarmTable table = null;

    /**
     * This is static, so the timestamp outlives a handler replaced by a restart. It marks when an
     * alarm was last taken from the queue.
     */
    private static long lastts = System.currentTimeMillis();

    private AlarmQueue queue = null;

    private ETDispatcher dispatcher = null;

    private boolean CLEAR_FLAG = false;

    public AlarmHandler(AlarmQueue queueref, ETDispatcher dispatcherref) throws Exception
    {

        queue = queueref;
        dispatcher = dispatcherref;
    }

    /**
     * Clearing queue makes a loop that is still running fail with a NullPointerException in
     * process(), which run() treats as fatal.
     */
    protected synchronized void exit()
    {
        kill();
        table = null;
        queue = null;
        dispatcher = null;
    }

    public static synchronized long getLastAlarmTS()
    {
        return lastts;
    }

    private void process() throws Exception
    {

        // The timestamp is taken on dequeue, before sending, so it moves even when the alarm then
        // fails.
        AlarmObject obj = (AlarmObject) queue.get();
        resetLastAlarmTS();
        try
        {
            // send() swallows dispatch errors, so only failures in building the message reach this
            // catch.
            send(obj.toMessage());
        }
        catch (Exception ex)
        {
            ETSenderEnv
                    .log( 0, "Processing of alarm failed :"
                            + obj.toString(), ex);
            // The queue advances on failure too, so a bad alarm is skipped rather than retried. If
            // get() itself throws, the queue does not advance.
            queue.moveNext();
            throw ex;
        }
        
        queue.moveNext();
    }

    /**
     * resets the last alarm timestamp to the current time.
     */
    public static synchronized void resetLastAlarmTS()
    {
        lastts = System.currentTimeMillis();
    }

    public void run()
    {

        // send an alarm clear message
        if (ETSenderEnv.getCLRFlag() == true)
            sendCLRMsg();

        // Clear messages are sent once, before the loop, straight to the dispatcher rather than
        // through the queue.
        state = ThreadState.RUNNING;

        while (state == ThreadState.RUNNING)
        {
            try
            {
                // Bad numbers and nulls stop the thread, and an unknown host drops the alarm
                // silently. Any other failure is logged and the loop goes on. UnknownHostException
                // must be caught before IOException, its superclass.
                process();
            }
            catch (NumberFormatException ex)
            {
                ETSenderEnv.log(
                        0, "Check properties file for errors.", ex);
                state = ThreadState.DIE;
            }
            catch (NullPointerException ex)
            {
                ETSenderEnv.log(0, "Null value encountered.", ex);
                state = ThreadState.DIE;
            }
            catch (UnknownHostException ex)
            {
            }
            catch (IOException ex)
            {
                ETSenderEnv.log( 0, "Will continue handling next alarm.", ex);
            }
            catch (Exception ex)
            {
                ETSenderEnv.log(0, "Failed to process an alarm.", ex);
                ETSenderEnv.log( 0, "Will continue handling next alarm.", ex);
            }
        }
    }

    /*
     * dispatches the message to the dispatcher.
     */
    private void send(Message obj)
    {
        try
        {
            // Errors are logged and dropped, so the caller treats the message as sent.
            dispatcher.send(obj);
        }
        catch (Exception ex)
        {
            ETSenderEnv.log( 0,
                    "Exception occured while sending alarm message.", ex);
        }
    }

    /**
     * creates an Alarm Message for each monitored host and sends it to the
     * dispatcher, to signal that the sender has just started.
     */
    private void sendCLRMsg()
    {

        // The default is "enable", and any other value, compared without case, turns clear
        // messages off.
        String cmechanism = (String) ETSenderEnv.getProperty(
                "CLEAR_ALARM_MECHANISM", "enable");

        if (!cmechanism.equalsIgnoreCase("enable"))
        {
            return;
        }

        HashMap hostlist = ETSenderEnv.getMonitoredHostList();

        if ((hostlist == null) || (hostlist.size() == 0))
        { // send if only host list is available
            return;
        }

        String clearmsgid = (String) ETSenderEnv.getProperty("CLEAR_MSG_ID",
                "commands:0");
        String clearmodule = (String) ETSenderEnv.getProperty(
                "CLEAR_ALARM_MODULE", "topology+view");
        String clearid = (String) ETSenderEnv.getProperty("CLEAR_ALARM_ID", "0");
        String clearstate = (String) ETSenderEnv.getProperty(
                "CLEAR_ALARM_STATE", "O");
        String cleartype = (String) ETSenderEnv.getProperty( "CLEAR_ALARM_TYPE",
                                  "rTopo");
        String clearsev = (String) ETSenderEnv.getProperty(
                "CLEAR_ALARM_SEVERITY", "INF");
        String cmsg = (String) ETSenderEnv
                .getProperty(
                              "CLEAR_ALARM_MSG",
                              "Event and Topolog Sender is starting."
                                      + "This message will clear previous color state in TNG");

        // One message goes out per host name, using that host's mapped address as its source.
        // Every field can be overridden in the properties.
        Iterator list = hostlist.keySet().iterator();
        while (list.hasNext())
        {
            // send clear message to each host in host list
            String hostname = (String) list.next();
            AlarmMessage clearmsg = new AlarmMessage();
            clearmsg.setSourceIP((String) hostlist.get(hostname));
            clearmsg.setProvider("SUNMC");
            clearmsg.setModule(clearmodule);
            clearmsg.setTimestamp(ETSenderEnv.getSRSTimestamp());
            clearmsg.setAlarmID(clearid);
            clearmsg.setState(clearstate);
            clearmsg.setMessageID(clearmsgid);
            clearmsg.setType(cleartype);
            clearmsg.setSeverity(ETSenderEnv.getSeverity(clearsev));
            clearmsg.setMessage(cmsg);

            send(clearmsg);
        }
    }
}
