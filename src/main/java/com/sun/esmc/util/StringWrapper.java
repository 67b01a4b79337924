/*
 * Holds a String as its default-charset bytes; isWrapperRequired is true only for a String whose
 * encoded form exceeds 65535 bytes, and toString decodes the bytes back.
 */
package com.sun.esmc.util;

import java.io.Serializable;

class StringWrapper implements Serializable
{
	byte[] stringBytes;

	public StringWrapper() {
		// Default constructor that does nothing
	}
	public StringWrapper( String longString ) {
		stringBytes = longString.getBytes();
	}
	public static boolean isWrapperRequired( Object o ) {
		if( o instanceof String ) {
			byte[] byteArray = ((String)o).getBytes();
			if( byteArray.length > 65535 ) {
				return true;
			}
		}
		return false;
	}
	public String toString() {
		return new String( stringBytes );
	}
}
