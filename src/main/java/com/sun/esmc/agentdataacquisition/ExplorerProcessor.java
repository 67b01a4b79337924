package com.sun.esmc.agentdataacquisition;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**  A DataProcessor subclass responsible for processing "Explorer" data.
 * This class calls a script to email the data.
 *
 */
public class ExplorerProcessor extends DataProcessor 
{
	private static String EXPLORER_MAIL = "/opt/SUNWsrs/bin/sunmc-explorer-mail.sh";

	/**The protected processData method, will create a new Process to execute an SRS
	* script.  The script will be passed one argument, the name of a file containing
	* explorer data.
	* @param ad The AgentData object for which a file (data) needs to be processed.
	*/
    protected void processData(AgentData ad) 
	{
		LocalLog.log(1, "Ready to process Explorer data");
		File dataFile = ad.getFile();
		Runtime rt = Runtime.getRuntime();
		Process p = null;
		// The script and the file path are separate array elements, so a path with spaces stays
		// one argument.
		String[] cmdArray = new String[2];
		cmdArray[0] = EXPLORER_MAIL;
		cmdArray[1] = dataFile.toString();
		LocalLog.log(1, 
					 "Explorer cmd: " + cmdArray[0] + ", " + cmdArray[1] );
		try 
		{
			p = rt.exec(cmdArray);

		        try
		        {
			    // Waits a fixed 25000 ms (25 s) before reading the script's output. An interrupt
			    // is only logged and processing continues.
			    Thread.sleep(25000);
			}
			catch (InterruptedException inexc)
			{
			    LocalLog.log(0, "Int. Exception: " + inexc);
			}
           
			BufferedReader rd = new BufferedReader(
						       new InputStreamReader(p.getInputStream()));
			LocalLog.log(1, "BufferedReader obj created");
			String line = null;
			// The output is read to its end before waitFor, so the script cannot block on a full
			// output pipe.
			do 
			{
				LocalLog.log(1, "In While loop");
				line = rd.readLine();
				LocalLog.log(1, "BRr : " + line);
			} 
			while ( line != null );
			// line is always null here, since the loop above ends only on null.
			LocalLog.log(1, "BuffRdr : " + line);
			rd.close();
			p.waitFor();
                    		LocalLog.log(1,
			   "Exit Value of mail script process: " + p.exitValue());
		        // Any non-zero exit value is logged at level 1, the same level as success.
		        if(p.exitValue() == 0) 
         		{
			    LocalLog.log(1,
					 "SUCCESS -- Explorer Data emailed. ");
			}
			else
			{
			    LocalLog.log(1,
					 "FAILURE -- Explorer Data emailed. "); 
			}

		} 
		catch ( Exception e ) 
		{
			LocalLog.log(0,
					 "Exception executing explorer mail script ", e);
		}

		LocalLog.log(1, "Done processing Explorer data");
    }

}// ExplorerProcessor
