package com.sun.esmc.et.sender;

import com.sun.esmc.util.Encode;
import com.sun.esmc.util.SRSTimestamp;
import com.sun.esmc.util.StringManipulator;

import java.net.UnknownHostException;
import java.util.Date;

/** Class which defines an alarm message which is sent to the receiver.
 */

public class AlarmMessage implements Message {
	/**
	 * Filled from AlarmObject.getIPAddress(), which also cuts the source object's host at its
	 * first ',', ';' or ':'.
	 */
	private String sourceIP; // Source IP address from where alarm information is coming
	private String provider; // String vendor
	private String module; 	 // SyMON module Name
	private String alarmID; // alarm ID
	private String timestamp; // alarm Open timestamp or Close timestamp (if state == 'C')
	private String state; // sunmcAlarmForcedState
	private String messageID; // MO URL
	private String type; // Alarm Rule ID or none
	private int severity;
	private String message; // Primary text message associated with this alarm

	/**
	 * Built-in template. toXML() replaces each %NAME% placeholder with the matching field,
	 * XML-escaped.
	 */
	private static String xmlFormat=new String
		(""
		+ "<alarm source=\"%SOURCE%\""
		+ " provider=\"%PROVIDER%\""
		+ " module=\"%MODULE%\" "
		+ " alarm_id=\"%ALARM_ID%\""
		+ " timestamp=\"%TIMESTAMP%\""
		+ " state=\"%STATE%\" "
		+ " message_id=\"%MESSAGE_ID%\""
		+ " type=\"%TYPE%\""
		+ " severity=\"%SEVERITY%\">"
		+ "  %MESSAGE% "
		+ "</alarm> "
		+ "");


    static {
		// Runs once when the class loads. A configured ALARM_MSG_FORMAT replaces the built-in
		// template for every instance, and the built-in template is the fallback.
		xmlFormat = (String)
			ETSenderEnv.getProperty
			(
				"ALARM_MSG_FORMAT",
				xmlFormat
			);
	}

	/** Default constructor
	 * @see Message
	 */
	public AlarmMessage(){
	}

 	/** Constructing AlarmMessage Object by using an AlarmMessage object.
	 * @see Message
	 */
	public AlarmMessage (AlarmMessage msg){
		// Field-by-field copy. The strings are shared with the source, which is harmless because
		// String is immutable.
		sourceIP = msg.getSourceIP();
		provider = msg.getProvider();
		module = msg.getModule();
		alarmID = msg.getAlarmID();
		timestamp = msg.getTimestamp();
		state = msg.getState();
		messageID = msg.getMessageID();
		type = msg.getType();
		severity = msg.getSeverity();
		message = msg.getMessage();
	}

	/** Constructing AlarmMessage Object by using an AlarmObject.
	 * @param obj AlarmObject object from which AlarmMessage object is being built.
	 */
	public AlarmMessage (AlarmObject obj, String provider) throws IllegalArgumentException, UnknownHostException{
		// Besides resolving the address, this call shortens obj's host field. AlarmTable keys by
		// host, so later lookups see the shortened name.
		String alarmip = obj.getIPAddress();
		String alarmmodule = obj.getModule();
		String alarmid = obj.getId();
		// AlarmObject timestamps are in seconds and Date wants milliseconds. For example,
		// 1000000000 s becomes 1000000000000 ms. The product is a long because getOpenTS() returns
		// long.
		String alarmtimestamp = new SRSTimestamp(new Date(obj.getOpenTS()*1000)).toString();
                // A closed alarm ("C") reports its close time instead of its open time.
                // getForcedState() returns the forced state when one is set, so "A" keeps the open
                // time.
                if(obj.getForcedState().equals("C")) {
                        alarmtimestamp = new SRSTimestamp(new Date(obj.getCloseTS()*1000)).toString();
                }
		String alarmstate = obj.getForcedState();
		String alarmmsgid = obj.getMoURL();

		String alarmtype = obj.getAlarmRuleId();
		// A missing or empty rule id is sent as "NONE", so type is never empty in the message.
		if(alarmtype == null || alarmtype.equals("")){
			alarmtype = "NONE";
		}

		String alarmseverity = obj.getSeverity();
		String alarmmsg = obj.getMsg();


		// A single null field rejects the whole alarm: it is logged at level 0 and thrown. The
		// provider argument is not checked here.
		if((alarmip == null) || (alarmmodule == null) || (alarmid == null) || (alarmtimestamp == null) || (alarmstate == null) ||
		   (alarmmsgid == null) || (alarmtype == null) || (alarmseverity == null) || (alarmmsg == null)){
			ETSenderEnv.log(0, "Null value found inside AlarmMessage()");
			throw new IllegalArgumentException("Null value found inside AlarmMessage()");
		}

		sourceIP = alarmip;
		this.provider = provider;
		module = alarmmodule;
		alarmID = alarmid;
		timestamp = alarmtimestamp;
		state = alarmstate;
		messageID = alarmmsgid;
		type = alarmtype;
		severity = ETSenderEnv.getSeverity(alarmseverity);
		message = alarmmsg;
	}

	/** Constructing AlarmMessage Object.
	 */
	private AlarmMessage (String sourceIP, String provider, String module, String alarmID,
				String timestamp, String state, String messageID, String type,
				String severity, String message) {

		this.sourceIP 	= sourceIP;
		this.provider 	= provider;
		this.module 	= module;
		this.alarmID 	= alarmID;
		this.timestamp 	= timestamp;
		this.state 	= state;
		this.messageID 	= messageID;
		this.type 	= type;

		// A non-numeric severity is printed to stderr and severity stays at its default of 0.
		try {
			this.severity 	= Integer.parseInt(severity);
		} 
		catch (NumberFormatException ex){
			System.err.println("Please enter integer value of severity :" + severity);
			ex.printStackTrace();
		}

		this.message 	= message;
	}

	/** Gets alarm ID
	 * @return Alarm ID
	 */
	public String getAlarmID(){
		return alarmID;
	}

	/** Gets the alarm message text
	 * @return The message text
	 */
	public String getMessage(){
		return message;
	}

	/** Gets MO URL of the alarm
	 * @return MO URL of the alarm
	 */
	public String getMessageID(){
		return messageID;
	}

	/** Gets module of the alarm
	 * @return Module of the alarm
	 */
	public String getModule(){
		return module;
	}

	/** Gets the Provider type of the Alarm
	 * @return Provider of the Alarm
	 */
	public String getProvider(){
		return provider;
	}

	/** Gets severity of the alarm
	 * @return Severity of the alarm
	 */
	public int getSeverity(){
		return severity;
	}

	/** Gets the Source IP Address of the alarm
	 * @return Source IP address of the Alarm
	 */
	public String getSourceIP(){
		return sourceIP;
	}

	/** Gets state of the alarm
	 * @return State of the alarm
	 */
	public String getState(){
		return state;
	}

	/** Gets alarm time stamp
	 * @return Alarm timestamp
	 */
	public String getTimestamp(){
		return timestamp;
	}

	/** Gets alarm type
	 * @return Alarm type
	 */
	public String getType(){
		return type;
	}

	/** Sets alarm ID
	 * @param alarmID 
	 */
	public void setAlarmID(String alarmID){
		this.alarmID = alarmID;
	}

	/** Sets the alarm message text
	 * @param message 
	 */
	public void setMessage(String message){
		this.message = message;
	}

	/** Sets MO URL of the alarm
	 * @param messageID of the alarm
	 */
	public void setMessageID(String messageID){
		this.messageID = messageID;
	}

	/** Sets module of the alarm
	 * @param module of the alarm
	 */
	public void setModule(String module){
		this.module = module;
	}

	/** Sets the Provider type of the Alarm
	 * @param provider of the Alarm
	 */
	public void setProvider(String provider){
		this.provider = provider;
	}

	/** Sets severity of the alarm
	 * @param severity of the alarm
	 */
	public void setSeverity(int severity){
		this.severity = severity;
	}

	/** Sets the Source IP Address of the alarm
	 * @param sourceIP
	 */
	public void setSourceIP(String sourceIP){
		this.sourceIP = sourceIP;
	}

	/** Sets state of the alarm
	 * @param state
	 */
	public void setState(String state){
		this.state = state;
	}

	/** Sets alarm timestamp
	 * @param timestamp
	 */
	public void setTimestamp(String timestamp){
		this.timestamp = timestamp;
	}

	/** Sets alarm type
	 * @param type
	 */
	public void setType(String type){
		this.type = type;
	}

	/** Returns the string representation of the AlarmMessage.
	 * @return info about AlarmMessage
	 */
	public String toString(){
	   // Compact field dump, also logged by toXML() when substitution fails.
	   return 
		( new StringBuffer()
		.append("source=\"").append(sourceIP)
		.append("\"provider=\"").append(provider)
		.append("\"module=\"").append(module)
		.append("\"alarm_id=\"").append(alarmID)
		.append("\"timestamp=\"").append(timestamp)
		.append("\"state=\"").append(state)
		.append("\"message_id=\"").append(messageID)
		.append("\"type=\"").append(type)
		.append("\"severity=\"").append(severity)
		.append("\"message =\"").append(message)
		.append("\"")
		).toString();
	}

	/** Returns XML representation of AlarmMessage
	 */
	public String toXML()
		throws Exception {
		// Every call starts from the shared template, so repeated calls do not stack
		// substitutions.
		String result = xmlFormat;
		try {
			StringManipulator sm = new StringManipulator(result);
			result = sm.substitute(result, "%SOURCE%", Encode.escapeXML(sourceIP));
			result = sm.substitute(result, "%PROVIDER%", Encode.escapeXML(provider));
			result = sm.substitute(result, "%MODULE%", Encode.escapeXML(module));
			result = sm.substitute(result, "%ALARM_ID%", Encode.escapeXML(alarmID));
			result = sm.substitute(result, "%TIMESTAMP%", Encode.escapeXML(timestamp));
			result = sm.substitute(result, "%STATE%", Encode.escapeXML(state));
			result = sm.substitute(result, "%MESSAGE_ID%", Encode.escapeXML(messageID));
			result = sm.substitute(result, "%TYPE%", Encode.escapeXML(type));
			result = sm.substitute(result, "%SEVERITY%", Integer.toString(severity));
			result = sm.substitute(result, "%MESSAGE%", Encode.escapeXML(message));
		}
		catch (Exception ex){
			// The failure is logged together with the field values and then rethrown, so the
			// caller still sees it.
			ETSenderEnv.log(0, "toXML() : String Manipulation failed.", ex);
			ETSenderEnv.log(0, toString());
			throw ex;
		}
		return result;
	}



}
