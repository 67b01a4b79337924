package com.sun.esmc.et.sender;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import sun.misc.UUDecoder;

/*
 * This is very simple helper for decoding the the encoded passoword
 * stored in a file
 * USAGE: ETSenderEnvHelper <encoded password filename>
 */

public class ETSenderEnvHelper extends UUDecoder{    
    
    /**
     * Reads the whole stream as uuencoded text and writes the decoded bytes to the output stream.
     */
    public void getDecodedString(InputStream is, OutputStream os) throws Exception {
        decodeBuffer(is, os);
    }
    
    public static void main(String args[])  throws Exception{
        ETSenderEnvHelper stdec = new ETSenderEnvHelper();
        FileInputStream fis = new FileInputStream(args[0]);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        stdec.getDecodedString(fis,bos);
        // The decoded bytes become a string in the platform default charset, and trim drops
        // trailing whitespace and newlines.
        System.out.println("password is :"+bos.toString().trim());
    }
    
}
