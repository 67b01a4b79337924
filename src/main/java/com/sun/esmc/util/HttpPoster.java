package com.sun.esmc.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
*  Use URL to post a message, and return the HTTP status code.
*
*/

// Design notes:
//  This class provides a wrapper for posting data to the URL
//  of interest and returning the http status code of the operation.

public class HttpPoster {

    private URL  url = null;

    public HttpPoster () { } // for use with setURL

    public HttpPoster (String url) throws MalformedURLException {
        setURL(url);
    }

    public String getURL() {
        return url.toString();
    }

    public static void main(String args[])
    {
        // Test driver itself  - send contents of file to URL
        if ((args == null) || (args.length < 2)) {
            System.out.println("Usage:  HttpPoster <url to post to> < file to read from>");
            System.out.println(" where <url to post to> is the full URL of the servlet");
            System.out.println(" to post the XML to, and < file to read from> is the");
            System.out.println(" XML file containing the contents you want to post.");
            System.out.println(" The reply will be written to standard out.");
            return;
        }
        try {
            HttpPoster poster = new HttpPoster(args[0]);
            FileReader fileReader = new FileReader(args[1]);
            BufferedReader messReader = new BufferedReader(fileReader);
            StringBuffer mess = new StringBuffer(2048);
            String line=messReader.readLine();
            while( line != null ) {
                mess.append(line);
                line=messReader.readLine();
                }
            int status = poster.send(mess.toString());
            System.out.println("Status returned = " + status);
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());
            e.printStackTrace();
            }
    }

    public int send(String msg) throws NullPointerException, IOException, ProtocolException {

        // Do basic checks
        if (url == null)
            throw new NullPointerException("Null URL");

        if (msg == null)
            throw new NullPointerException("Null message");

        // Do the work
        byte[] bmsg = msg.getBytes();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-type", "text/plain");
        connection.setRequestProperty("Content-length", String.valueOf(bmsg.length));
        OutputStream httpOut = connection.getOutputStream();
        httpOut.write(bmsg);
        httpOut.flush();
        httpOut.close();

        // Get HTTP status code and return to caller
        return connection.getResponseCode();
    }

    public void setURL(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

}
