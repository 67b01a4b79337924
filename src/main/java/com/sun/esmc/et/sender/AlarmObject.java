package com.sun.esmc.et.sender;

import com.sun.symon.base.client.alarm.SMAlarmObjectData;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/** 
 * Class to define alarm.
 */

public class AlarmObject implements Serializable {
	private String id;		// alarm ID
	private String host;		// source host
	private String state;		// sunmcAlarmState
	private String severity;
	private String msg;		// Primary text message associated with this alarm
	private long opents;		// alarm open timestamp
	private long ackts;		// alarm acknowledged timestamp
	private long closets;		// alarm close timestamp
	private long deletets;		// alarm delete timestamp
	private String ackuser;		// user who acknowledged the alarm
	private String modulename;	// SyMON module Name
	private String mourl;		// MO URL or message ID
	private boolean isack = false;	// true if alarm is Acknowledged, else false.
	private String forcedstate = null;
	private String alarmRuleId; 	// alarm rule id if alarm is created by alarm rule
	private String ruleGroup; 	// alarm rule group if alarm is created by alarm rule

	/** Default constructor
	 * @see AlarmObject
	 */
	public AlarmObject(){}

 	/** Constructing AlarmObject by using SMAlarmObjectData.
	 * @param obj SMAlarmObjectData from which AlarmObject object is being built.
	 * @see SMAlarmObjectData
	 */
	public AlarmObject(SMAlarmObjectData obj){
		id = obj.getAlarmId();
		host = obj.getHost();
		state = obj.getAlarmState();
		severity = obj.getSeverity();
		msg = obj.getAlarmShortText();

		opents = obj.getOpenTimestamp();
		ackts = obj.getAckTimestamp();
		closets = obj.getCloseTimestamp();
		deletets = obj.getDeleteTimestamp();

		ackuser = obj.getAckOperator();

		// MO URL: eight parts joined by ':' in a fixed order: managed object, module, module
		// instance, property, property instance, property type, attribute, machine type.
		mourl = obj.getManagedObject() + ":" +
			obj.getModule() + ":" + obj.getModuleInstance() + ":" +
			obj.getProperty() + ":" + obj.getPropertyInstance() + ":" +
			obj.getPropertyType() + ":" + obj.getAttribute() + ":" +
			obj.getMachineType();

		isack = obj.isAcked();

		alarmRuleId = obj.getAlarmRuleId();
		ruleGroup = obj.getRuleGroup();

		// Set the complete module name and instance
		String moduleinst = obj.getModuleInstance().trim();
		// Blank instance gives the bare module name. Otherwise the result is "module+instance",
		// e.g. "Kernel" and "cpu0" give "Kernel+cpu0". Only the emptiness test uses the trimmed
		// instance; the untrimmed one is appended.
		if (moduleinst.equals("")) {
			modulename = obj.getModule();
		}
		else {
		    modulename = obj.getModule() + "+" + obj.getModuleInstance();
		}

		// Set the host info for topology "not responding" alarms
		String msgUpCase=msg.toUpperCase();
		String modUpCase=modulename.toUpperCase();
		StringTokenizer st;
		// Only topology view "not responding" alarms get their host taken from the message text.
		// The "> 0" test means the phrase must not start the message.
		if ((modUpCase.indexOf("TOPOLOGY+VIEW") != -1) &&
		    (msgUpCase.indexOf("NOT RESPONDING") > 0)) {
		    // "Default Domain" messages: host becomes the last whitespace token before the first
		    // comma, e.g. "Default Domain myhost, not responding" gives "myhost".
		    if ((msg.toUpperCase()).startsWith("DEFAULT DOMAIN")) {
    			if ((msgUpCase.indexOf(",")) > 0) {
			    String cutMsg=msg.substring(0,msg.indexOf(","));
			    st = new StringTokenizer(cutMsg);
			    while (st.hasMoreTokens()) {
				host = st.nextToken();
			    }
			} else if (msgUpCase.indexOf("HOST") != -1) {
			    String cutMsg=msg.substring(msgUpCase.indexOf("HOST"),msg.length());
			    st = new StringTokenizer(cutMsg);
			    if (st.hasMoreTokens()) {
				host = st.nextToken();
			    }
			    if (st.hasMoreTokens()) {
				host = st.nextToken();
			    }
		       }
		     } else {
			if (msgUpCase.indexOf("HOST") != -1) {
			    String cutMsg=msg.substring(msgUpCase.indexOf("HOST"),msg.length());
			    st = new StringTokenizer(cutMsg);
			    if (st.hasMoreTokens()) {
				host = st.nextToken();
			    }
			    if (st.hasMoreTokens()) {
				host = st.nextToken();
			    }
			}
		     }
		}

		/* if the alarm is acknowledged
		 * and is still open,
		 * then report the alarm as acked.
		 */
		if(isack && state.equals("O")){
			forcedstate = "A";
		}
	}

	/** Compare two Alarm Objects
	 * @param obj AlarmObject
	 * @return true : If all the values inside objects match
	 * 	   false : otherwise
	 */
	public boolean compare(AlarmObject obj){
		// Only id, host, state, severity, open timestamp and ack flag decide equality. Message,
		// module, close time and forced state are ignored. The fields of this object must be
		// non-null.
		if(id.equals(obj.getId()) &&
		   host.equals(obj.getHost()) &&
		   state.equals(obj.getState()) &&
		   severity.equals(obj.getSeverity()) &&
		   opents == obj.getOpenTS() &&
		   isack == obj.isAcked()){
			return true;
		}
		else{
			return false;
		}
	}

	/** Gets time of alarm ack
	 * @return Time when alarm was acknowledged
	 */
	public long getAckTS(){
		return ackts;
	}

	/** Gets user who acknowledged the alarm.
	 * @return user who acknowledged the alarm.
	 */
	public String getAckUser(){
		return ackuser;
	}

	/** Gets the alarm rule id if the alarm is created by alarm rule.
	 * @return alarm rule id
	 */
	public String getAlarmRuleId(){
		return alarmRuleId;
	}
	
	/** Gets close time stamp
	 * @return alarm close timestamp
	 */
	public long getCloseTS(){
		return closets;
	}

	/** Gets delete timestamp
	 * @return alarm delete timestamp
	 */
	public long getDeleteTS(){
		return deletets;
	}

	/** Gets the forced state of the alarm.
	 * @return state of the alarm
	 */
	public String getForcedState(){
		// A forced state, when set, hides the raw state from message building.
		if(forcedstate == null){
			return state;
		}
		else{
			return forcedstate;
		}
	}

	/** Gets the host info of the alarm.
	 * @return host info
	 */
	public String getHost(){
		return host;
	}

	/** Gets IP address of the alarm.
	 * @return IPAddress of the host from where alarm is being created
	 */
       public String getIPAddress()
		throws UnknownHostException{
		try{
			// Checks ',' first, then ';', then ':', and cuts at the first of these found. "a,b:c"
			// gives "a". A separator at index 0 is left alone. Overwrites the host field.
			if((host.indexOf(",")) > 0){
				host = host.substring(0, host.indexOf(","));
			}
			else if((host.indexOf(";")) > 0){
				host = host.substring(0, host.indexOf(";"));
			}
			else if((host.indexOf(":")) > 0){
				host = host.substring(0, host.indexOf(":"));
			}
		
		}
		catch(IndexOutOfBoundsException ex){
			ETSenderEnv.log(0, "host name :" + host, ex);	
		}
		return ETSenderEnv.getIPAddress(host);
	}

	/** Gets alarm id
	 * @return Alarm id
	 */
	public String getId(){
		return id;
	}

	/** Gets MO/Message ID
	 * @return MO URL which defines alarm.
	 */
	public String getMoURL(){
		return mourl;
	}

	/** Gets module of the alarm
	 * @return Module of the alarm
	 */
	public String getModule(){
		return modulename;
	}

	/** Gets the alarm message text
	 * @return The message text
	 */
	public String getMsg(){
		return msg;
	}

	/** Gets open timestamp
	 * @return Alarm open timestamp
	 */
	public long getOpenTS(){
		return opents;
	}

	/** Gets the ruleGroups of the Alarm if the alarm is created by alarm rule.
 	 * @return Rule Group of of the alarm
	 */
	public String getRuleGroup(){
		return ruleGroup;
	}

	/** Gets severity of the alarm
	 * @return Severity of the Alarm
	 */
	public String getSeverity(){
		return severity;
	}

	/** Gets state of alarm
	 * @return State of the alarm
	 */
	public String getState(){
		return state;
	}

	/** Checks the acknowledged state of the alarm
	 * @return True if alarm is acknowledged. False, otherwise.
	 */
	public boolean isAcked(){
		return isack;
	}

	/** Checks the deletion state of the alarm
	 * @return True if alarm is deleted. False, otherwise.
	 */
	public boolean isDeleted(){
		// Deletion is inferred from a non-zero delete timestamp.
		if(deletets != 0){
			return true;
		}
		else{
			return false;
		}
	}

	/** Sets alarm rule id for this alarm.
	 * @return none.
	 */
	public void setAlarmRuleId(String ruleId){
		alarmRuleId = ruleId;
	}

	/** Sets close timestamp for this alarm.
	 * @return none.
	 */
	public void setCloseTS(long ts){
		closets = ts;
	}

	/** Sets the forced state of the alarm.
	 * @return none.
	 */
	public void setForcedState(String str){
		forcedstate = str;
	}

	/** Sets host info of the host from where the alarm is coming from.
	 * @return none.
	 */
	public void setHost(String str){
		host = str;
	}

	/** Sets open timestamp for this alarm.
	 * @return none.
	 */
	public void setOpenTS(long ts){
		opents = ts;
	}

	/** Sets the rule group for this alarm.
	 * @return none.
	 */
	public void setRuleGroup(String rulgrp){
		ruleGroup = rulgrp;
	}

	/** Sets state of this alarm
	 * @return none.
	 */
	public void setState(String str){
		state = str;
	}

	/** Converts an AlarmObject to an AlarmMessage
	 * @return AlarmMessage
	 * @see AlarmMessage
	 */
	public AlarmMessage toMessage()
		throws Exception {

		// The provider is always "SUNMC".
		return new AlarmMessage(this, "SUNMC");
	}

	/** Converts an AlarmObject to an AlarmMessage with state forced to 'open'
	 * @return AlarmMessage (state forced to open)
	 * @see AlarmMessage
	 */
	public AlarmMessage toMimicMessage()
		throws Exception {

		// Built with the real state first, so a closed alarm keeps its close timestamp; only the
		// reported state is then forced to "O".
		AlarmMessage mimicmsg = new AlarmMessage(this, "SUNMC");
		mimicmsg.setState("O");
		return mimicmsg;
	}

	/** Returns the string representation of the AlarmObject.
	 * @return info about AlarmObject
	 */
	public String toString(){
	   final String MARK = " : ";
	   return 
		(id + MARK
		+ host + MARK
		+ state + MARK
		+ forcedstate + MARK
		+ severity + MARK
		+ modulename + MARK
		+ alarmRuleId + MARK
		+ ruleGroup + MARK
		+ msg);
	}

}
