/*
 * Posts a message body to a receiver over HTTP, wrapping it between a station message header and a
 * closing tag. Every byte[] and String overload turns its body into a stream and ends in the
 * synchronized stream send. Sends therefore run one at a time and share the msgcount sequence and
 * the RUN flag. getHeader() builds the header from msgcount, which grows by one after each send
 * that finishes. exit() clears RUN, so later sends return at once without posting.
 */
package com.sun.esmc.et.sender;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
* Posts station messages to receivers using HTTP.
*/
public class ReceiverHttpClientImpl{
	/**
	 * Sequence number written into each header; it starts at 1 and is incremented only after a
	 * send returns normally.
	 */
	private int msgcount = 1;
	private int attempts = 3;
	private static final int ZERO=0;
	private static final String CONTENTTYPE_KEY = "Content-type";
	private static final String CONTENTTYPE_VALUE = "application/tigris; data=TigrisMessage";
	private StationMessage stationMessage = null;
	/**
	 * Cleared by exit(); the send loop runs only while it is true.
	 */
	private boolean RUN = true;
	private static String servlet = "/ETMessage";
	private static String dtdversion = "1.0";
	private static String hostname = "localhost";
	private static String hostip = "127.0.0.1";
	static {
		servlet = (String)ETSenderEnv.getProperty("RECEIVER_SERVLET", "/ETMessage");
		dtdversion=(String)ETSenderEnv.getProperty("DTD_VERSION","1.0");
		hostname=(String)ETSenderEnv.getProperty("SUNMC_SERVER","localhost");
		hostip=(String)ETSenderEnv.getProperty("SUNMC_SERVER_IP","127.0.0.1");
	}
	
	public synchronized void exit() {
		RUN = false;
	}
	/**
	 * Builds a fresh header with the current msgcount and replaces stationMessage. If rendering
	 * fails, the default format is returned with its placeholders unfilled.
	 */
	public String getHeader(){
		stationMessage = null;
		stationMessage = new StationMessage(dtdversion,
											msgcount, ETSenderEnv.getSRSTimestamp(),
											hostip, hostname);
		try {
			return stationMessage.toXML();
		} catch (Exception ex) {
			ETSenderEnv.log(0,
                                       "toXML() of station message failed.", ex);
			 return "<srs_station_message version=\"1.0\" seq_no=\"%SEQ_NO%\"  timestamp=\"%TIMESTAMP%\" sourceIP=\"%SOURCEIP%\"  sourceName=\"%SOURCENAME%\"> ";
                                  
		}

	}
	public void send (String receiver, InputStream message) 
							throws ReceiverDownException, Exception {
		send(receiver, message , CONTENTTYPE_VALUE); 
	}
	
	/**
	 * If RUN is already false, the method returns without posting. Otherwise any IOException is
	 * logged, turned into a ReceiverDownException naming the receiver, and thrown to the caller; a
	 * normal return ends the loop after one post.
	 */
	public synchronized void send (String receiver, InputStream message, String contentType) 
								throws ReceiverDownException,  Exception {
		
		while(RUN){
			ETSenderEnv.log(2,"inside http send method.");
			try {
				for(int i=attempts;i>0;--i)
				{
					HttpURLConnection connection = null;
					try{
						String  dest = new StringBuffer("http://").append(receiver)
					        			.append(servlet).append("/").toString();
		
			                String header = getHeader(); 
		                	ETSenderEnv.log(1,new StringBuffer("header is :")
							.append(header).toString());
	        			           String footer = "</srs_station_message> ";
								ETSenderEnv.log(1,new StringBuffer("footer is :")
											.append(footer).toString());
			        			URL httpURL = new URL(dest);

			        			// make sure protocol is http only
			        			if(!httpURL.getProtocol().equalsIgnoreCase("http")) {
			                    		// Not an IOException, so it passes the outer handler
			                    		// unwrapped instead of becoming a ReceiverDownException.
			                    		throw new IllegalArgumentException("Should be http protocol only");
			        			}
								// copy buffer of 8192 bytes
								int count = 0, bsize = 8192;
				
								// The body is streamed through this buffer in reads of up to 8192
								// bytes until read returns -1, so a 20000-byte body takes at least
								// three reads.
								byte data[] = new byte[bsize];


				           	  // setup the HttpURLConnection to post the ep msg directly
				           	connection = (HttpURLConnection)httpURL.openConnection();  
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
				            // The caller's content type is used here; the overloads without one
				            // pass CONTENTTYPE_VALUE.
				            connection.setRequestProperty(CONTENTTYPE_KEY, contentType);
				            ETSenderEnv.log(2,"sending message...");
				            OutputStream httpOut = connection.getOutputStream();
				            httpOut.write(header.getBytes());
				            while ((count = message.read(data, 0, data.length)) != -1) {
				            httpOut.write(data, 0, count);
				            }
				            httpOut.write(footer.getBytes());
				           	httpOut.flush();
				           
			                ETSenderEnv.log(2,"reading http response..");
				           	InputStream httpIn = connection.getInputStream();
			                ETSenderEnv.log(2,"make buffer stream..");
						BufferedReader httpBuffIn = new BufferedReader(new InputStreamReader(httpIn));
						String line = null;
						ETSenderEnv.log(2,"start reading...");
			            // The HTTP server response appears on the InputStream opened on
			            // the HttpURLConnection object.
			            while (true) {
							line = httpBuffIn.readLine();
							ETSenderEnv.log(2,new StringBuffer("read line :")
										.append(line).toString());
							if (line == null) {
								break;
							}
			            	ETSenderEnv.log(2,new StringBuffer("Http server response: ")
										.append(line).toString());
			            	}
						
			            ETSenderEnv.log(2,new StringBuffer("HTTP Response code is :")
							.append(connection.getResponseCode()).toString());
			            // Only a 500 reply is treated as a delivery failure and ends up as a
			            // ReceiverDownException. Any other non-200 code reaching here is logged
			            // and the send counts as done, so this method does not post the message
			            // again.
			            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
			            	ETSenderEnv.log(2,"Code != OK");

							if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) 
									   throw new IOException(connection.getResponseMessage());
							else  {
							   	ETSenderEnv.log(0, "Problem encountered while sending message.Receiver on station complained about processing of the message.Message may contain a bad format.Hence message will be logged and will not be retried.");
							}

			            	
			            
			            	}
			        ETSenderEnv.log(2,"closing input streams");
		             // close the streams
		            httpOut.close();
		            httpIn.close();
		            // The caller's stream is closed here only on success; the failure path leaves
		            // it open.
		            message.close();
		            stationMessage = null;
				    ETSenderEnv.log(2,new StringBuffer(String.valueOf(msgcount))
						.append(" th msg sent.").toString());
		            // msgcount is incremented only on this path, so a failed send leaves the next
		            // header with the same sequence number.
		            msgcount++;
				    ETSenderEnv.log(2,"returning ...");
				    return;
					} catch (IOException ex) {
						ETSenderEnv.log(0, "Failed to send msg using http post.", ex);
						if (connection != null)
							connection.disconnect();
						if(i == 1){
						  throw ex;
						}
						throw ex;
			        } 
				}	
			} catch (IOException iex) {
				ETSenderEnv.log(0, "IOException occured while sending data " +
                        " using http post request.", iex);
				// Prefixes the receiver name to the cause, e.g. "host:8080 : Connection refused".
				throw new ReceiverDownException(receiver+" : "+iex.getMessage());

			}
			catch (Exception ex) {
                        throw ex;
			}

		}
	}
	
	public void send (String receiver, String message) 
							throws ReceiverDownException, Exception {
		send(receiver, message.getBytes() , CONTENTTYPE_VALUE); 
	}
	
	public  void send (String receiver, String message, String contentType) 
								throws ReceiverDownException,  Exception {
		send(receiver, message.getBytes() , contentType); 
	}								


	public void send (String receiver, byte[] message) 
							throws ReceiverDownException, Exception {
		send(receiver, message , CONTENTTYPE_VALUE); 
	}
	
	public void send (String receiver, byte[] message, String contentType) 
								throws ReceiverDownException,  Exception {
		// Wraps the bytes in a ByteArrayInputStream; the String overloads reach here after
		// getBytes() in the platform default charset.
		send(receiver, new ByteArrayInputStream(message) , contentType); 
	}								

}
