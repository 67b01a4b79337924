/*
 * Holds the values of one station message header and renders them by filling the placeholders of
 * an XML template read once from STATION_MSG_FORMAT. toXML() substitutes %SEQ_NO%, %TIMESTAMP%,
 * %SOURCEIP% and %SOURCENAME% from the fields. dtdVersion and postIP are stored but never placed
 * in the text.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.StringManipulator;

/*
* This class represents the station message header <srs_station_message>,
* rendered from a configurable XML format.
*/
public class StationMessage {
	protected String dtdVersion;
	protected String postIP;
	protected int seqNo;
	protected String timestamp;
	protected String sourceIP;
	protected String sourceName;
	private static String xmlFormat = "<srs_station_message version=\"1.0\" seq_no=\"%SEQ_NO%\"  timestamp=\"%TIMESTAMP%\" sourceIP=\"%SOURCEIP%\"  sourceName=\"%SOURCENAME%\"> ";
	static {
		xmlFormat = (String)ETSenderEnv.getProperty("STATION_MSG_FORMAT", xmlFormat);
	}

	public StationMessage(String dtdVersion, int seqNo, String timestamp, String sourceIP, String sourceName) {
		this.dtdVersion = dtdVersion;
		this.seqNo = seqNo;
		this.timestamp = timestamp;
		this.sourceIP = sourceIP;
		this.sourceName = sourceName;
	}

	/**
	 * Package-private constructor, the only one that sets postIP.
	 */
	StationMessage(String postIP, String dtdVersion, int seqNo, String timestamp, String sourceIP, String sourceName) {
		this.postIP = postIP;
		this.dtdVersion = dtdVersion;
		this.seqNo = seqNo;
		this.timestamp = timestamp;
		this.sourceIP = sourceIP;
		this.sourceName = sourceName;
	}

	public String getDtdVersion() {
		return dtdVersion;
	}

	public String getPostIP() {
		return postIP;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setDtdVersion(String dtdVersion) {
		this.dtdVersion = dtdVersion;
	}

	public void setPostIP(String postIP) {
		this.postIP = postIP;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Leaves out dtdVersion and postIP; toXML() logs this text when rendering fails.
	 */
	public String toString() {
		return new StringBuffer("StationMessage[SenderIP: ").append(
					   sourceIP).append(", SenderName: ").append(sourceName).append(
					   ", Seq#: ").append(seqNo).append(", Timestamp: ").append(
					   timestamp).append("]").toString();
	}

	/**
	 * Each substitution runs on the result of the previous one, e.g. seq 5 turns seq_no="%SEQ_NO%"
	 * into seq_no="5". A failure is logged with toString() and rethrown, which getHeader() in
	 * ReceiverHttpClientImpl turns into the unfilled default template.
	 */
	public String toXML() throws Exception {
		String xml = xmlFormat;

		try {
			new StringManipulator(xmlFormat);

			xml = StringManipulator.substitute(xml, "%SEQ_NO%",
							   new Integer(seqNo).toString());
			xml = StringManipulator.substitute(xml, "%TIMESTAMP%",
							   timestamp);
			xml = StringManipulator.substitute(xml, "%SOURCEIP%",
							   sourceIP);
			xml = StringManipulator.substitute(xml, "%SOURCENAME%",
							   sourceName);

		} catch (Exception ex) {
			ETSenderEnv.log(0,
					"toXML() : String Manipulation failed.", ex);
			ETSenderEnv.log(0, toString());
			throw ex;
		}

		return xml;
	}
}
