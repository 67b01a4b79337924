package com.sun.esmc.util;

/**
 * a simple class to handle string manipulations
 *
 */
public class StringManipulator
{
	private String originalString;
	public StringManipulator(String originalString_)
	{
		originalString = originalString_;
	}
	/**
	 * replaces all the occurrences of a substring with another substring into a string
	 *
	 * @param String to - substring to be replaced
	 * @param String by - substring to replace the
	 * existing one in 'to'
	 * @return the modified string
	 */
	public String replace(String to, String by)
	{
		// Null input, identical to and by, or an empty to all return the original string
		// unchanged.
		if (originalString == null)
			return originalString;
		if (to == null)
			return originalString;
		if (by == null)
			return originalString;
		if (to.compareTo(by) == 0)
			return originalString;
		// an empty search string would never advance the loop below
		if (to.length() == 0)
			return originalString;
		StringBuffer finalString = new StringBuffer("");
		int index = -1;
		int fromIndex = 0;
		int toLength = to.length();
		// Matches are found left to right and do not overlap: replacing "aa" with "b" in "aaa"
		// gives "ba".
		for (index = originalString.indexOf(to, fromIndex);
			 index != -1;
			 index = originalString.indexOf(to, fromIndex))
		{
			finalString.append(originalString.substring(fromIndex, index));
			finalString.append(by);
			// Moving past the match means the inserted text is never searched again, so a
			// replacement that contains to cannot loop.
			fromIndex = index + toLength;
		}
		// get the rest of the string
		finalString.append(originalString.substring(fromIndex));
		return finalString.toString();
	}

	/**
	 * replaces all the occurrences of a substring with another substring in a string
	 *
	 * @param String orig - the original string
	 * @param String to - substring to be replaced
	 * @param String by - substring to replace the
	 * existing one in 'to'
	 * @return the modified string
	 */
	public static String replace(String orig, String to, String by)
	{
		// A shortcut that follows the same null and empty rules as the instance method.
		return (new StringManipulator(orig)).replace(to, by);
	}
	
	/**
	 * * replaces all the occurrences of a substring with another substring in a string
	 *
	 * @param String orig - the original string
	 * @param String to - substring to be replaced
	 * @param String by - substring to replace the
	 * existing one in 'to'
	 * @return the modified string
	 */
	public static String substitute(String orig, String to, String by)
	{
		// Same rules and result as replace(orig, to, by).
		if (orig == null)
			return orig;
		if (to == null)
			return orig;
		if (by == null)
			return orig;
		if (to.compareTo(by) == 0)
			return orig;
		// an empty search string would never advance the loop below
		if (to.length() == 0)
			return orig;
		StringBuffer finalString = new StringBuffer("");
		int index = -1;
		int fromIndex = 0;
		int toLength = to.length();
		for (index = orig.indexOf(to, fromIndex);
			 index != -1;
			 index = orig.indexOf(to, fromIndex))
		{
			finalString.append(orig.substring(fromIndex, index));
			finalString.append(by);
			fromIndex = index + toLength;
		}
		// get the rest of the string
		finalString.append(orig.substring(fromIndex));
		return finalString.toString();
	}
}
