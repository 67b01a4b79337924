/*
 * Reads an agent history data stream line by line and inserts each record into the symonhistorylog
 * table. Header lines supply the station name, host IP address and time zone, each taken from
 * between braces, and these values are written into every later row. Each record line must split
 * on "}" into nine fields; for each one a stored procedure supplies an object id for the first
 * column, the row is inserted and then committed. Database settings come from a properties file,
 * and a new connection is opened for each processData call and closed in the finally block.
 */
package com.sun.esmc.agentdataacquisition;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.jdbc.driver.OracleDriver;

/**
 * HistoryProcessor - parses agent history records and inserts them into the database.
 ***/

public class HistoryProcessor extends DataProcessor {


	/**
	 * Number of "}"-separated tokens a record line must have; a line with any other count is
	 * logged and skipped.
	 */
	private static final int NO_OF_FIELDS = 9;
	Connection dbConnection = null;
	/**
	 * Properties file that supplies dbServerName, dbServerPort and dbSID for the JDBC URL.
	 */
	String DEFAULT_PROPS = "/opt/SUNWsrs/cfg/agentdataprocessing.properties";
	/**
	 * These two are fields, not locals, so they are not reset at the start of processData; a later
	 * call on the same object with no Station or HostIP line reuses the earlier values.
	 */
	private String Station_Name = null;
	private String HostIPAddress = null;
	/**
	 * Prepared again for each record and closed once its out parameter has been read.
	 */
	private CallableStatement objidStatement;

	
	/**
	 * Process the raw data file specified by the AgentData object
	 *
	 * @param ad AgentData object to process
	 *
	 *
	*/
	
	protected void processData(AgentData ad) {
		String stationname = null;
		String hostipaddress = null;
		String timezone = null;

		LocalLog.log(1,"Ready to Process the History data");

		Properties props = new Properties();

		try {
			// If loading fails, the error is only logged; props stays empty and the URL below is
			// built from null values.
			props.load(new FileInputStream(DEFAULT_PROPS));
		} catch (FileNotFoundException noFile) {
			LocalLog.log(0,"File not found for loading properties: " + noFile);
		} catch (IOException ioe) {
			LocalLog.log(0,"Got a IOException loading properties: " + ioe.getMessage());
		}

		LocalLog.log(1,"Loaded Properties file: " +  props.getProperty("com.sun.esmc.dbServerName"));

		/***************** Connect to the DATABASE *****************/

		try {

			// Registration failures are only logged, and the connection attempt below still runs.
			DriverManager.registerDriver (new OracleDriver());
			Class.forName("oracle.jdbc.driver.OracleDriver");

		} catch (ClassNotFoundException e) {
			LocalLog.log(0,"Driver Class not found");

		} catch (SQLException e) {
			LocalLog.log(0,"Driver Class not found SQLException");
		}

		LocalLog.log(1,"Obtained the Driver: " );

		// For example, server db1, port 1521 and SID ORCL give jdbc:oracle:thin:@db1:1521:ORCL.
		String url = "jdbc:oracle:thin:@"+ props.getProperty("com.sun.esmc.dbServerName") + ":" + props.getProperty("com.sun.esmc.dbServerPort") +  ":" + props.getProperty("com.sun.esmc.dbSID");
		LocalLog.log(2, "URL: "+ url);

		try {

			dbConnection = DriverManager.getConnection(url,"esmc","DB_PASSWORD_PLACEHOLDER");
			// With auto-commit off, each insert becomes durable only through the explicit commit
			// after it.
			dbConnection.setAutoCommit(false);

		} catch (SQLException sqlex) {
			LocalLog.log(0,"Cannot obtain connection to DB: " + sqlex);
			// Returning here skips the finally block below, which is only entered once a
			// connection exists.
			return;
		}

		LocalLog.log(1,"Success obtained connection");


		try {
		BufferedReader dataIn = new BufferedReader(
			new InputStreamReader(ad.getDataInputStream()));

		// The 19 placeholders match parameters 1 to 19 set for each record; the statement is
		// reused across all records.
		PreparedStatement ps = dbConnection.prepareStatement ("INSERT INTO symonhistorylog VALUES (?, ?, ?, ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");

		String line;
		int lineCount = 0;
		// Line number of the Station header, or 0 until one is found; the HostIP and TimeZone
		// headers are expected on the next two lines, and a missing one is logged.
		int stnLineNo = 0;
		
		while ((line=dataIn.readLine()) != null) {
			lineCount++;
			LocalLog.log(1,"Line Number: "+lineCount+" :"+line);

			// Nothing after the first line containing "]]" is read.
			if( line.indexOf("]]") >= 0)
				break;			// reached the end of CDATA section
			
			// Until the Station line is found, lines 1 to 3 are examined only if they contain
			// "Station"; every line after it, and every line from line 4 on, is examined.
			if( line.indexOf("Station") >= 0 || stnLineNo > 0 || lineCount >= 4 ) { // Realy checking to make sure data is parsed properly starts on the 4 line, in CDATA section

				if( line.indexOf("Station") >= 0 && line.indexOf("{") >= 0) { // Parse the Station name
					stnLineNo = lineCount;
					int start = line.indexOf("{");
					int end = line.indexOf("}");
					// Takes the text between the first "{" and the first "}", so "Station {host1
					// }" gives "host1".
					stationname = (line.substring(start+1,end)).trim();
					Station_Name = stationname;
					LocalLog.log(1,"StationName is: "+stationname);
					continue;
				}
				else { if( lineCount == 3 && stnLineNo == 0) LocalLog.log(0,"Station Name is missing");}
					 	
				if( line.indexOf("HostIP") >= 0 && line.indexOf("{") >= 0) {	// Parse the Host IP Address
					  int start = line.indexOf("{");
					  int end = line.indexOf("}"); 
					  hostipaddress = line.substring(start+1,end).trim(); 
					  HostIPAddress = hostipaddress;
					  LocalLog.log(1,"HostIPAddress is : "+hostipaddress);
					  continue;
				}
				else { if ( lineCount == stnLineNo+1 ) LocalLog.log(0,"Host IP Address is missing"); }
					   
				if( line.indexOf("TimeZone") >= 0 && line.indexOf("{") >= 0) {	// Parse the TimeZone
					  int start = line.indexOf("{");
					  int end = line.indexOf("}");
					  timezone = line.substring(start+1,end).trim();
					  LocalLog.log(1,"TimeZone is : "+timezone);
					  continue;
				}
				else { if ( lineCount == stnLineNo+2 ) LocalLog.log(0,"TimeZone is missing"); }

				// Header lines containing "{" have already continued above, so any other line
				// holding "}" is parsed as a record.
				if( line.indexOf("}") >= 0 || line.indexOf("]]") >= 0 || line.indexOf("CDATA[") >= 0) {	// inner record
					// Parse the Tokens

					String[] values = new String[NO_OF_FIELDS];
					
					// For example, "{a} {b} ... {i}" splits into nine tokens, and values[k] gets
					// the text after "{" in token k+1. "{}" yields "", and so does a token without
					// "{".
					StringTokenizer strTkn = new StringTokenizer(line.trim(),"}");

					if(strTkn.countTokens() == NO_OF_FIELDS) {

						int fieldCount = 0;						
 
						while(strTkn.hasMoreTokens()) {
							fieldCount++;
							String parseStr = strTkn.nextToken().trim();
				
							if(parseStr.indexOf("{") >= 0) {

								// Keeps everything after the first "{", so "{ }" gives " ", which
								// the checks below treat as empty.
								values[fieldCount-1] = parseStr.substring(parseStr.indexOf("{")+1);
							}
							else {
								LocalLog.log(0,"Incorrect token data should start after char { which is missing in: "+parseStr);
								values[fieldCount-1] = "";
							}

						}

						/************************ Updating database ****************************/
					   
						try {
							/* Calling the objid prodecure */
							objidStatement = dbConnection.prepareCall("{CALL ObjectId.getCompleteObjectId(?)}");
							// Out parameter 1 is read with getLong only after the call has
							// executed.
							objidStatement.registerOutParameter(1, Types.BIGINT);
     
							//Do we need rsObjid instead of objidStatement
							ResultSet rs = objidStatement.executeQuery();
							rs.close();
					
							//Here the objid that is returned from the procedure is put into the first column
							long objid = objidStatement.getLong(1);
							objidStatement.close();
							// A zero or negative id leaves column 1 NULL instead.
							if( objid > 0)
								ps.setLong(1, objid);
							else {
								LocalLog.log(0,"OBJID is less than zero");
								ps.setNull(1, Types.BIGINT);
							}
        
							// Columns 2, 4, 6, 8, 9, 16 and 17 always get fixed values.
							ps.setInt(2, 0);
							LocalLog.log(1,"StationName: "+Station_Name+"\nHostIPAddr: "+HostIPAddress+"\nTimeZone: "+timezone);
        
							if(Station_Name == null) 
								ps.setNull(3, Types.VARCHAR);
							else
								ps.setString(3, Station_Name);
							ps.setString(4, "agentURL");

							if(timezone == null)
								ps.setNull(5, Types.VARCHAR);
							else
								ps.setString(5, timezone);
							ps.setString(6, "channel");

							// Field 3 holds seconds since the epoch; 1000000000 becomes
							// 1000000000000 ms. A non-numeric value throws NumberFormatException,
							// caught below, so no row is inserted for that record.
							if( values[2].equals(" ") || values[2].equals("") ) {
								LocalLog.log(0,"TimeStamp is missing for this record.");	
								ps.setNull(7, Types.DATE);
							}

							else
								ps.setDate(7, new Date(Long.parseLong(values[2])*1000));

							ps.setString(8, "comp");
							ps.setString(9, "alarmCode");
					
							if( values[0].equals(" ") || values[0].equals("") ) 
								ps.setNull(10, Types.VARCHAR);
							else
								ps.setString(10, values[0]);

							if( values[4].equals(" ") || values[4].equals("") ) 
								ps.setNull(11, Types.VARCHAR);
							else
								ps.setString(11, values[4]);

							if( values[3].equals(" ") || values[3].equals("") ) 
								ps.setNull(12, Types.VARCHAR);
							else
								ps.setString(12, values[3]);

							if( values[5].equals(" ") || values[5].equals("") ) 
								ps.setNull(13, Types.VARCHAR);
							else
								ps.setObject(13, values[5]);

							// A non-numeric field 8 also throws NumberFormatException and drops
							// the whole record.
							if( values[7].equals(" ") || values[7].equals("") ) 
								ps.setNull(14, Types.FLOAT);
							else
								ps.setFloat(14, new Float(values[7]));

							if ( values[8].equals(" ") || values[8].equals("") ) 
								ps.setNull(15, Types.VARCHAR);
							else 
								ps.setString(15, values[8]);
							ps.setString(16, "url");
							ps.setString(17, "alarmServ");

							// The same field 3 is parsed again as an int; a value outside the int
							// range throws here and drops the record even though the date above
							// parsed.
							if( values[2].equals(" ") || values[2].equals("") ) 
								ps.setNull(18, Types.NUMERIC);
							else
								ps.setInt(18, new Integer(values[2]).intValue());

							// Falls back to the literal "ipaddr" when no HostIP header has been
							// seen.
							if( HostIPAddress == null) 
								ps.setString(19, "ipaddr");
							else 
								ps.setString(19, HostIPAddress);

							LocalLog.log(1,"Calling ExecuteUpdate ");
							
							// An insert failure is only logged; the commit is still attempted and
							// reading continues with the next line.
							try {
								ps.executeUpdate();
							} catch( SQLException sqExp) {
								LocalLog.log(0,"ExecuteUpdate failed: "+sqExp);
							}
		
							try {
								dbConnection.commit();
							} catch(SQLException sqExp) {
							LocalLog.log(0,"Commit failed: "+sqExp);
							}
						      	
						} catch( SQLException sa) {
							LocalLog.log(0,"Exception while updating the database"+sa);
						} catch( NumberFormatException nfe) {
							LocalLog.log(0,"Incorrect number in record: "+line);
						}

					}	// Num Tokens check
					else 

						LocalLog.log(0,"Incorrect no of tokens, data format corrupted "+strTkn.countTokens()+" : "+line);
				}	// matching brackets check
				else
					LocalLog.log(0,"Improper formatted data, non-matching { and } "+line);
			}	// skip the line check
			else
				LocalLog.log(1,"Parsing to get StationName");
		}	// readLine loop
	
		// Reached only when the read loop ends without an exception.
		ps.close();
		dataIn.close();

	} catch(IOException iex) {
		LocalLog.log(0,"Exception creating BufferedReader"+iex);
	}
	catch( SQLException sql ) {
		LocalLog.log(0,"SQL Exception executeUpdate"+sql);
	}
	finally {
		try {
			// Runs on every path once a connection was obtained.
			dbConnection.close();
		} catch(SQLException sqExp) {
			LocalLog.log(0,"Close failed: "+sqExp);
		}
	}
  } // end of processData method
}	// end of HistoryProcessor
