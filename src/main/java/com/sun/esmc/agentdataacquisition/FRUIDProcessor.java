package com.sun.esmc.agentdataacquisition;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**  A DataProcessor subclass responsible for processing "FRU" data.
 *
 */
public class FRUIDProcessor extends DataProcessor 
{
	private static String FRUID_MAIL = "/opt/SUNWsrs/bin/FRUIDMail.sh";

	/**The protected processData method, will create a new Process 
	* to execute a  script.  The script will be passed one argument, 
	* the name of a file containing FRUID data.  
	* @param ad The AgentData object for which a file (data) needs to be processed.
	*/
    protected void processData(AgentData ad) 
	{
		// getFile is called outside the try. A null file throws here and ends DataProcessor.run
		// with the item still queued.
		File dataFile = ad.getFile();
		LocalLog.log(1, "Processing FRUID data");
		Runtime rt = Runtime.getRuntime();
		Process pfru = null;
		String[] cmdArray = new String[2];
		cmdArray[0] = FRUID_MAIL;
		cmdArray[1] = dataFile.toString();

		try 
		{
		    pfru = rt.exec(cmdArray);

		    // The output is read to its end before waitFor, so the script cannot block on a full
		    // output pipe.
		    BufferedReader rd = new BufferedReader(
							   new InputStreamReader(pfru.getInputStream()));
		    String line = null;
		    do
			{
			    line = rd.readLine();
			}
		    while ( line != null );
		    rd.close();

		    pfru.waitFor();
		    LocalLog.log(1,
				 "FRUID - Exit Value of mail script process: "
				 + pfru.exitValue());
		    // Only exit value 0 counts as emailed. Any other value is logged at level 0.
		    if(pfru.exitValue() == 0) 
			{
			    LocalLog.log(1,
					 "SUCCESS -- FRUID Data emailed.");
			}
		    else
			{
			    LocalLog.log(0,
					 "FAILURE -- FRUID Data not emailed.");
			}

		} 
		catch ( Exception e ) 
		{
		    LocalLog.log(0,
					 "FRUID - Exception executing fruid mail script ", e);
		}
	LocalLog.log(1, "Done processing FRUID data");
    }
}// FRUIDProcessor
