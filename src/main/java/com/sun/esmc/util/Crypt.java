package com.sun.esmc.util;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
* Crypt provides a message digest of strings.
* 
*/
public class Crypt {
   /**
    * The hash algorithm
    */
    private static String hashAlgorithm = "MD5";
    
    /* The MessageDigest */
    private static MessageDigest messageDigest = null;
    
    /**
     * Constructor
     */
    private Crypt() {
    }

    /**
     * Hashes a String and URL-encodes the digest.
     * @param msg The string to hash
     * @return the encoded digest
     */
    public static synchronized String crypt(String msg) {
        if (msg == null)
            return new String();
        try {
            messageDigest = MessageDigest.getInstance(hashAlgorithm);
            messageDigest.reset();
            messageDigest.update(msg.getBytes());
            return URLEncoder.encode(new String(messageDigest.digest(), "ISO-8859-1"), "ISO-8859-1");
        }
        catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * unit test
     */
    public static void main(String[] args) {
        System.out.println("Testing Crypt");
        System.out.println("Input: " + args[0]);
        System.out.println("Output: " + crypt(args[0]));
    }
}
