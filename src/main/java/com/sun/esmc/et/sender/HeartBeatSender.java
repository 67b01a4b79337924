/*
 * Sends heartbeats through the dispatcher and reconnects the alarm fetcher when alarms stop. The
 * constructor starts two daemon ClockThreads that call trigger: one after 3 minutes, flagged true,
 * and one with a period of timeinterval minutes, flagged false. trigger compares the time since
 * the last alarm with the restart period and the heartbeat interval, then reconnects the fetcher,
 * starts a SunMCCheckerImpl, or sends a heartbeat directly. The checker is given this sender;
 * notifySuccess sends a heartbeat and notifyError asks the fetcher to reconnect. All of these
 * methods synchronize on this sender.
 */
package com.sun.esmc.et.sender;

/** 
 *  This class fetches the SunMC server status and decides how to send
 *  heartbeat messages.
 *  Sends the heart beat alarm if all the SunMC servers are OK
 *  Uses timer logic to check how for REAL alarms were sent.
 */ 
public class HeartBeatSender implements Triggerable{
    
    private ETDispatcher dispatcher = null;
    private SunMCCheckerImpl checker = null;
    private AlarmFetcher fetcher = null;
    /**
     * Static, so every constructor overwrites it for all instances.
     */
    private static String interval = "15";
    private static String initinterval = "3";
    private boolean onetime = false;  // inittimer is completed/not started.
    private boolean exit = false;
    private int attempts = 0;
    /**
     * A checker that is still running is left alone while attempts is 2 or less, which allows up
     * to three skips before it is replaced.
     */
    private int maxattempts = 2;
    /**
     * Hours without any alarm before trigger forces the fetcher to reconnect.
     */
    private int rinterval =  24;  //THis is no in hrs.how frequently to restart ET sedner.
        private  int timeinterval = 15;
    
    /** Creates a new instance of HeartBeatSender */
    public HeartBeatSender(ETDispatcher dispatcher, AlarmFetcher fetcher)
    {
        this.dispatcher  = dispatcher;
        this.fetcher = fetcher;
        interval = (String)ETSenderEnv.getProperty("HEARTBEAT_INTERVAL","15");
        
        String restart = (String)ETSenderEnv.getProperty("FETCHER_RESTART_PERIOD","24");
        // There is no fallback here, so a non-numeric FETCHER_RESTART_PERIOD throws out of the
        // constructor.
        rinterval = Integer.parseInt(restart);
        this.onetime = false;
        this.attempts = 0;
        try
        {
            // Given in minutes. A non-numeric value falls back to 15 for the timer and the
            // heartbeat period.
            timeinterval = Integer.parseInt(interval);
        }catch(NumberFormatException ex)
        {
            ETSenderEnv.log(0,"Exception occured :"+ex);
            timeinterval = 15;
        }
        // onetime was cleared just above, so this startup timer is started every time: 60000*3 is
        // 180000 ms.
        if (!onetime)
        {
            ETSenderEnv.log(2,"Forking SunMC server checker.");
            ClockThread inittimer = new ClockThread(60000*3,this,true);
            inittimer.setDaemon(true);
            inittimer.start();
        }
        // For the default interval of 15 the period is 900000 ms.
        ClockThread timer = new ClockThread(60000*timeinterval,this,false);
        //Thread stuff.
        timer.setDaemon(true);
        timer.start();
        
    }

    /**
     * Once set, exit makes every later trigger do nothing. Only the checker reference is dropped
     * here.
     */
    public synchronized void exit()
    {
        if (!exit)
        {
            exit = true;
            checker = null;
        }
    }
    
   /**
    * Starts a new checker when there is none, or when the current one has died or has used up its
    * attempts. For example, with maxattempts 2, three triggers against a live checker raise
    * attempts to 3, and the fourth replaces the checker and resets attempts to 0.
    */
   private void monitorSunMC()
    {
        if (checker == null)
        {
            ETSenderEnv.log(2,"Forking heart beat thread...");
            checker = new SunMCCheckerImpl(this,fetcher);
            checker.start();
        }
        else
        {
            if (attempts <= maxattempts &&
            checker.getThreadState() != ThreadState.DIE)
            {
                attempts++;
                ETSenderEnv.log(2,"SunMC Checker is still running."+
                        "Hence HeartBeatSender will not fork a new checker.");
                return;
            }
            else
            {
                checker = null;
                if (attempts > maxattempts)
                {
                    ETSenderEnv.log(2,"Warning : Maximum attempts are over.");
                    attempts = 0;
                }
                ETSenderEnv.log(2,"Forking heart beat thread...");
                checker = new SunMCCheckerImpl(this,fetcher);
                checker.start();
            }
        }
    }
    
    /*
     * This API is called when event manager go down
     */
    protected synchronized void notifyError()
    {
        ETSenderEnv.log(1,"Event manager has crashed OR event manager has been restarted."+
                "Trying to reconnect() ...");
        if (fetcher != null)
        {
            fetcher.reconnect();
        }
        else
        {
            ETSenderEnv.log(2,"Fetcher object is null.");
        }
        
    }
    
    /**
     * The heartbeat period is the configured interval in minutes, not the time since the last
     * alarm.
     */
    protected synchronized void notifySuccess()
    {
        ETSenderEnv.log(2,"Event manager is up and running...");
        HeartBeatMessage msg = new HeartBeatMessage(timeinterval);
        ETSenderEnv.log(2,"Sending message...");
        send(msg);
    }

    /**
     * Dispatch failures are logged and swallowed, so a failed heartbeat never reaches the timer
     * thread.
     */
    public void send(HeartBeatMessage msg)
    {
        try
        {
            dispatcher.send(msg);
        }
       catch(Exception ex)
       {
           ETSenderEnv.log(0,"Sending of heartbeat message failed.",ex);
       }
    }
    
    /**
     * The first call starts a checker. Later calls use hbdiff, the milliseconds since the last
     * alarm. With the defaults, more than 86400000 ms (24 h) resets the timestamp and reconnects
     * the fetcher; more than 900000 ms (15 min) starts a checker; otherwise an alarm went out
     * recently, so a heartbeat is sent without checking.
     */
    public synchronized void trigger()
    {
        if (!exit)
        {
            
            if (!onetime)
            {
                onetime = true;
                monitorSunMC();
                return;
            }
            else
            {
                long start = AlarmHandler.getLastAlarmTS();
                long end = System.currentTimeMillis();
                long hbdiff = end -start;
                if (hbdiff > (rinterval * 60 * 60 * 1000))
                {
                AlarmHandler.resetLastAlarmTS();
                ETSenderEnv.log(0,"There was no alarm sent out for past "+rinterval+" hours."+
                        "Hence restarting sender ...");
                fetcher.reconnect();
                }
                else if (hbdiff > (timeinterval * 60 * 1000))
                {
                    //raise heart beat.
                    onetime = true;
                    monitorSunMC();
                }
                else
                {
                    
                    ETSenderEnv.log(2,"Either difference "+(hbdiff /60000L)+" minutes is less than "+timeinterval+" OR there was an alarm sent within "+
                            "last "+timeinterval+" minutes."+
                            "Hence heartbeat will not be checked.");
                    notifySuccess();
                }
            }
        }

    }
}
