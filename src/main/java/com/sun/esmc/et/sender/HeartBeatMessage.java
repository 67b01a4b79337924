/*
 * Heartbeat payload carrying a period in minutes, rendered as XML by substituting %PERIOD% in a
 * template from HB_MSG_FORMAT or a built-in default.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.StringManipulator;

public class HeartBeatMessage implements Message {
    
    private int period;
    /**
     * Read once, when the class is first loaded, so ETSenderEnv properties must already be set by
     * then.
     */
    private static String xmlFormat = (String)ETSenderEnv.getProperty("HB_MSG_FORMAT","<heartbeat period=\"%PERIOD%\"> ETSENDER IS ALIVE </heartbeat>");
    
    public HeartBeatMessage()
    {
        
    }
    
    public HeartBeatMessage(int period)
    {
        this.period = period;
    }
       
   public int getPeriod()
   {
       return period;
   }
   
   public void setPeriod(int period)
   {
       this.period = period;
   }
   
   public String toString()
   {
       StringBuffer buffer = new StringBuffer("period :");
       buffer.append(period);
       return buffer.toString();
   }
  
   public String toXML() throws Exception
   {
       try
       {
           
           StringManipulator mStr = new StringManipulator(xmlFormat);
           // With period 15 the default template yields a heartbeat element with period="15".
           return mStr.replace("%PERIOD%",Integer.toString(period));
       }
       catch (Exception ex)
       {
           ETSenderEnv.log(0,"toXML() : String Manipulation failed.",ex);
           ETSenderEnv.log(0,toString());
           throw ex;
       }
   }
}
