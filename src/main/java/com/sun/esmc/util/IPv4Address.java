package com.sun.esmc.util;

import java.util.Collections;
import java.util.Vector;

/**
 *  Implements a class for representing an IPv4 address.  Such addresses
 *  are stored internally both as a <code>long</code> and represented
 *  externally in dotted decimal form.
 */

public class IPv4Address implements Comparable
{
    /**
     *  Mask value for an address value stored in a long.  IPv4 addresses
     *  are stored in the 32 lowest order bits of a long.
     */
    public static final long LONG_IPv4_MASK	= 0xFFFFFFFFL;

    private long	ipValue	= 0L;

    /**
     *  Constructor.  Creates an <code>IPv4Address</code> from an IP address
     *  value stored as a long.
     *
     *  @param ipVal	An IP address as a long
     *  @throws IllegalArgumentException	If an invalid IP value
     */
    public IPv4Address(long ipVal)
        throws IllegalArgumentException
    {
	//
	//  Make sure invalid high-order bits not set
	//
	if ( (ipVal & ~LONG_IPv4_MASK) != 0L )
	    throw new IllegalArgumentException
		(Long.toString(ipVal) + " is not a valid IP value!");

	ipValue	= ipVal;
    }

    /**
     *  Constructor.
     *  Creates an <code>IPv4Address</code> from a string.
     *
     *  @param ipAddr	An IP address represented as dotted decimal
     *  @throws IllegalArgumentException	If an invalid string
     */
    public IPv4Address(String ipAddr)
        throws IllegalArgumentException
    {
	ipValue	= toLong(ipAddr);
    }

    /**
     *  Constructor.
     *  Creates an <code>IPv4Address</code> from an array of int.
     *
     *  @param octets	An array of int values for the octets of an IP address
     *  @throws IllegalArgumentException	If an invalid array
     */
    public IPv4Address(int [] octets)
        throws IllegalArgumentException
    {
	ipValue	= toLong(octets);
    }

    /**
     *  Compare this object to another to see if it is "greater", "equal"
     *  or "less" than the other.
     *
     *  @param	o	the other object to compare to
     *  @return	A -1 if "less", a 0 if "equal" or a 1 if "greater"
     *  @exception ClassCastException	If <code>o</code> is not an
     *						<code>IPv4Address</code>
     */
    public int compareTo (Object o)
	throws ClassCastException
    {
	if ( ! (o instanceof IPv4Address) ) {
	    throw new ClassCastException("Cannot compare " +
		o.getClass().getName() + " to IPv4Address, incompatible " +
		"objects!");
	}
	IPv4Address oAddr = (IPv4Address) o;

	if (ipValue < oAddr.getLong()) {
	    return (-1);
	}
	if (ipValue > oAddr.getLong()) {
	    return (1);
	}
	return (0);
    }

    /**
     *  Determines if the passed in object is equal to this one.
     *
     *  @param	o	The object to compare this one to
     *  @return	<code>true</code>	If they are equal
     *  @return <code>false</code>	If <code>o</code> is not an
     *					<code>IPv4Address</code> or if they
     *					are not the same
     */
    public boolean equals (Object o)
    {
	// A null argument returns false here, since instanceof is false for null.
	if ( ! (o instanceof IPv4Address) ) {
	    return (false);
	}
	IPv4Address oAddr = (IPv4Address) o;
	if (oAddr.getLong() == ipValue) {
	    return (true);
	}
	return (false);
    }

    /**
     *  Returns a hash code that equal addresses share.
     *
     *  @return	The hash code of the IP address value
     */
    public int hashCode ()
    {
	return ((int) ipValue);
    }

    /**
     *  Gets the IP address as a long integer value.
     *
     *  @return	The IP address as a long
     */
    public long getLong ()
    {
	return (ipValue);
    }

    /**
     *  Gets the IP address as an array of octets.
     *
     *  @return	The IP address as an array of octets
     */
    public int [] getOctets ()
    {
	return (toOctets(ipValue));
    }

    /**
     *  Determines if the IPv4Address is in a specified subnet.  The given
     *  subnet address and netmask are used with the logical "and" operation
     *  to determine if the <code>IPv4Address</code> object, too, has the
     *  same values.
     *
     *  @param subnet	A subnet address
     *  @param mask	A netmask address
     *  @throws IllegalArgumentException	If <code>mask</code> is invalid
     */
    public boolean inSubnet (long subnet, long mask)
        throws IllegalArgumentException
    {
	if ( ! validMask(mask) ) {
	    throw new IllegalArgumentException("Invalid netmask: " +
		toString(mask));
	}

	long baseVal	= (subnet & mask);

	if ( (ipValue & mask) == baseVal) {
	    return (true);
	} else {
	    return (false);
	}
    }

    /**
     *  Determines if the IPv4Address is in a specified subnet.  The given
     *  subnet address and netmask are used with the logical "and" operation
     *  to determine if the <code>IPv4Address</code> object, too, has the
     *  same values.
     *
     *  @param subnet	A subnet address
     *  @param mask	A netmask address
     *  @throws IllegalArgumentException	If <code>mask</code> is invalid
     */
    public boolean inSubnet (IPv4Address subnet, IPv4Address mask)
        throws IllegalArgumentException
    {
	return (inSubnet(subnet.getLong(), mask.getLong()));
    }

    /**
     *  Checks to see if the address represented by this object
     *  is in a particular subnet.
     *  
     *  @param  subnet  A string in the form "<ip addr>/<mask length>"
     *                  with a subnet mask length in bits, in dotted
     *                  decimal notation, i.e. xxx.xxx.xxx.xxx/yy.  For
     *                  example, to check while 1.2.3.4 belongs to 
     *                  subnet 1.2.0.0 and netmask 255.255.0.0, pass in
     *                  "1.2.0.0/16".
     *  @return True, if in subnet
     *  @return False, otherwise
     *  @throws IllegalArgumentException	If <code>subnet</code> is invalid
     */
    public boolean inSubnet (String subnet)
        throws IllegalArgumentException
    {
	//
	//  Get the position of the slash dividing the IP address and the
	//  subnet mask length
	//
	int ix	= subnet.indexOf('/');
	if ( (ix < 7) || (ix > (subnet.length() - 2) ) ) {
	    throw new IllegalArgumentException("Invalid subnet def: " +
		subnet);
	}
	if (subnet.indexOf('/', ix + 1) != -1) {
	    throw new IllegalArgumentException("Invalid subnet def: " +
		subnet);
	}

	//
	//  Get the IP address and subnet mask length into two separate
	//  strings.  Convert the IP address to a long and then get and
	//  check the mask length.
	//
	String ipAddr	= subnet.substring(0, ix);
	String sLen	= subnet.substring(ix + 1, subnet.length());

	long ipVal	= toLong(ipAddr);

	int maskLength	= 0;
	try {
	    maskLength	= Integer.parseInt(sLen);
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("Invalid subnet def: " +
		subnet);
	}
	// The range 8 to 31 matches what validMask accepts: at least eight one bits and at least one
	// zero bit. A /32 or /0 is refused here.
	if ((maskLength < 8) || (maskLength > 31) ) {
	    throw new IllegalArgumentException("Invalid subnet def: " +
		subnet);
	}

	//
	//  Create the mask as a long.  From the mask length set the maskLength
	//  most significant bits of the mask to 1.
	//
	long maskVal	= 0L;
	for (int i = 31; i > (31 - maskLength); i--) {
	    maskVal |= (1L << i);
	}
	return (inSubnet(ipVal, maskVal));
    }

    /**
     *  Checks to see if the address represented by this object
     *  is in a particular subnet.
     *  
     *  @param  baseAddr  The base IP address of the subnet, in dotted
     *                    decimal notation, e.g. xxx.xxx.xxx.xxx.  It
     *                    must be aligned on <code>size</code>, i.e. the
     *                    address bits below the subnet mask must be 0.
     *  @param  size      Number of IP addresses in the subnet.  To be a
     *                    valid size, it must be a power of two that gives
     *                    a netmask between /8 and /31.
     *  @return True, if in subnet
     *  @return False, otherwise
     *  @throws IllegalArgumentException	If <code>size</code> or
     *						<code>baseAddr</code> is invalid
     */
    public boolean inSubnet (String baseAddr, int size)
        throws IllegalArgumentException
    {
	long baseVal	= toLong(baseAddr);
	// For a power of two, size - 1 is a run of low one bits, and its complement is the netmask.
	// Example: size 256 gives 255, whose complement has low 32 bits 0xFFFFFF00, a /24. A size such
	// as 6 leaves a zero between ones and fails validMask. Size 1 gives no zero bit, and size 0
	// gives no one bit, so both are rejected.
	long maskVal	= ~(size - 1L) & LONG_IPv4_MASK;

	if ( ! validMask(maskVal) ) {
	    throw new IllegalArgumentException("Invalid size: " +
		Integer.toString(size));
	}
	if ( (baseVal & ~maskVal) != 0L ) {
	    throw new IllegalArgumentException("Invalid base addr: " +
		baseAddr);
	}

	return (inSubnet(baseVal, maskVal));
    }

    /**
     *  Determines if the IPv4Address is in a specified subnet.  The subnet
     *  and netmask are given as strings.
     *
     *  @param baseAddr	A subnet address
     *  @param netmask	A netmask string
     *  @throws IllegalArgumentException  If the <code>baseAddr</code>
     *					  or <code>netmask</code>
     *					  is invalid
     */
    public boolean inSubnet(String baseAddr, String netmask)
        throws IllegalArgumentException
    {
	// The netmask string goes through validMask inside inSubnet(long, long), so a well-formed but
	// non-contiguous mask still throws.
	long ipVal	= toLong(baseAddr);
	long maskVal	= toLong(netmask);

	return (inSubnet(ipVal, maskVal));
    }

    /**
     *  <PRE>
     *  This method is only called on the command line and supports
     *  the following formats (by number of arguments):
     *
     *  One argument
     *	----------------------------------------------------------------------
     *	<IP Address>
     *
     *	The IP address is converted to/from long, string and int[] format to
     *	check that formatting is working properly.
     *
     *
     *  Two arguments
     *	----------------------------------------------------------------------
     *	<IP Address> <IP Address>
     *
     *	The first IP address is used to create an IPv4Address and then to
     *	check against the second IP address to see if they are the same.
     *
     *
     *	<IP Address> <subnet/length>
     *
     *	This is used to test whether the IP address in argument [0] is in
     *	the subnet defined by argument [1].
     *
     *
     *	Three arguments
     *	----------------------------------------------------------------------
     *	<IP Address> <base addr> <size>
     *
     *	This is used to test whether the IP address in argument [0] is in
     *	the subnet defined by argument [1] (an address which is the base for
     *	the subnet) plus argument [2] (a number of addresses in the subnet).
     *	Argument [2] must be a power of two giving a netmask between /8 and
     *	/31, and the base addr must be aligned on that size.
     *
     *
     *	<IP Address> <IP address> <netmask>
     *
     *	This is used to test whether the IP address in argument [0] is in
     *	the subnet defined by argument [1] (an address which is the base for
     *	the subnet) and argument [2] (netmask).
     *
     *
     *  Four or more arguments
     *	----------------------------------------------------------------------
     *	<IP Address> <IP address> <IP address> <IPAddress> ...
     *
     *	This is used to put all IP addresses given into an array, sort the
     *	array and print out all addresses in sorted order.
     * <P>
     *
     *  @param  argv    Command line arguments
     *
     *  @throws IllegalArgumentException	If errors in the args
     */
    public static void main(String[] argv)
    {
	// Stays null only when there are no arguments. Every branch that uses it needs at least two
	// arguments, so it is set by then.
	IPv4Address	myAddr = null;

	//
	//  If there is at least one argument then attempt to create an
	//  IPv4Address with the first argument as its IP address.  If
	//  successful, write out some formatting examples that show
	//  the value of these in various formats.
	//
        if (argv.length > 0) {
	    // An invalid first argument throws IllegalArgumentException out of main.
	    myAddr	= new IPv4Address(argv[0]);

	    System.out.println();
	    System.out.println("My address:");
	    System.out.println("\tAs string: " + myAddr.toString());
	    System.out.println("\tAs long:   " + myAddr.toString(
		myAddr.getLong()));
	    System.out.println("\tAs octets: " + myAddr.toString(
		myAddr.getOctets()));
	    System.out.println("\tConverted to octets and back to long: " +
		myAddr.toString(IPv4Address.toLong(
		IPv4Address.toOctets(argv[0]))));
	    System.out.println();
	}

	//
	//  If there are two arguments and the second argument is a subnet
	//  definition then check to see if the IP address in the first
	//  argument is in the subnet defined by the second argument and write
	//  out the result.
	//
	if ( (argv.length == 2) && (argv[1].indexOf('/') != -1) ) {
	    System.out.println("Checking to see if in subnet: " + argv[1]);
	    if (myAddr.inSubnet(argv[1]) ) {
		System.out.println("\tYes, it is");
	    } else {
		System.out.println("\tNo, it is not");
	    }
	    System.out.println();
	} else if (argv.length == 2) {
	    //
	    //  If there are two arguments and the second address is not a
	    //  subnet definition then check to see if two addresses are equal
	    //  and write out the result
	    //
	    if (myAddr.equals(new IPv4Address(argv[1]))) {
		System.out.println("Addresses are equal");
	    } else {
		System.out.println("Addresses are NOT equal");
	    }
	    System.out.println();
	} else if ( (argv.length == 3) &&
		    (argv[2].indexOf('.') == -1) ) {
	    //
	    //  If there are 3 arguments and the third argument is just a number
	    //  then check to see if first argument is in subnet with base
	    //  being the second argument and size being the third argument
	    //
            int size	= Integer.parseInt(argv[2]);

	    // A third argument with no dot is taken as a size. Non-numeric text there has already
	    // thrown NumberFormatException from parseInt.
	    System.out.println(
		"Checking to see if in subnet with base " + argv[1] +
		" and size " + Integer.toString(size));
	    if (myAddr.inSubnet(argv[1], size)) {
		System.out.println("\tYes, it is");
	    } else {
		System.out.println("\tNo, it is not");
	    }
	    System.out.println();
	} else if (argv.length == 3) {
	    //
	    //  If there are 3 arguments then check to see if the first address
	    //  is in the subnet formed from the second argument as the base
	    //  and the third argument as the netmask.
	    //
	    System.out.println(
		"Checking to see if in subnet with IP address " + argv[1] +
		" and netmask " + argv[2]);
	    if (myAddr.inSubnet(argv[1], argv[2]) ) {
		System.out.println("\tYes, it is");
	    } else {
		System.out.println("\tNo, it is not");
	    }
	    System.out.println();
	} else if (argv.length > 3) {
	    //
	    //  If there are more than 3 arguments then put the arguments
	    //  (assumed to be IP addresses) into a Vector, then into
	    //  an Object array, then sort the array and print out the
	    //  sorted addresses.  This is to check the sorting code
	    //  and also test the ability to have an array of these objects.
	    //
	    Vector	v = new Vector();
	    // The first argument is included, so all four or more addresses are sorted.
	    for (int i = 0; i < argv.length; i++) {
		v.add(new IPv4Address(argv[i]));
	    }
	    // Collections.sort uses compareTo, so the order is numeric.
	    Collections.sort(v);
	    Object [] addrs	= v.toArray();

	    System.out.println("Sorted addresses:");
	    for (int i = 0; i < addrs.length; i++) {
		System.out.println("\t" + ( (IPv4Address) addrs[i]) );
	    }
	    System.out.println();
	} else if ( (argv.length == 0) || (argv.length > 3) ) {
	    // Only reached with no arguments, since more than three is handled above. A single
	    // argument matches no branch and prints only the conversions.
	    System.out.println("Invalid arguments!");
	    System.out.println("Args must be either:");
	    System.out.println("\t<IP Address>");
	    System.out.println("\t\tConverts to/from various formats.");
	    System.out.println("\t<IP Address> <IP Address>");
	    System.out.println("\t\tTests the addresses for equality");
	    System.out.println("\t<IP Address> <subnet def>");
	    System.out.println("\t\tChecks if address in subnet defined as <IP address>/<length>");
	    System.out.println("\t<IP Address> <base address> <size>");
	    System.out.println("\t\tChecks if address in subnet defined as base IP & # of addresses");
	    System.out.println("\t<IP Address> <IP address> <netmask>");
	    System.out.println("\t\tChecks if address in subnet defined as IP address & netmask");
	    System.out.println("\t<IP Address> <IP address> <IP address> <IPAddress> ...");
	    System.out.println("\t\tSorts list of at least 4 IP addresses");
	}
    }

    /**
     *  Converts the passed-in Internet Protocol version 4 address from string
     *  dotted decimal form to a long integer.
     *
     *  @param ipAddr	A string representing an IP address
     *  @return The IP address in numeric form
     *  @throws IllegalArgumentException	If an invalid string
     */
    public static long toLong(String ipAddr)
	throws IllegalArgumentException
    {
	long ipVal	= 0;
	int curIX	= 0;
	int nextIX	= 0;

	// Checked first because the loop calls indexOf on the string.
	if (ipAddr == null) {
	    throw new IllegalArgumentException (
		"toLong() passed null address!");
	}

	try {
	    for (int i = 0; i < 4; i++) {
		//
		//  Find the next dot.  If i is not three and the position does
		//  not exist (-1) then this address is not valid.  If the
		//  address is not valid, the nextIX is smaller, or less than
		//  1 more than the current index then assume that there are
		//  two dots in a row or an ending dot and this is invalid.
		//
		nextIX	= ipAddr.indexOf('.', curIX);
		// The fourth field runs to the end of the string, so any further dot means more than four
		// fields.
		if (i == 3) {
		    if (nextIX != -1) {
			throw new IllegalArgumentException(
			    ipAddr + "is invalid IP address!");
		    } else {
			nextIX	= ipAddr.length();
		    }
		}
		// An empty field fails here: a leading dot, two dots in a row, a trailing dot, or too few
		// fields (indexOf gives -1). Example: in "1..2.3" the second field starts and ends at
		// index 2.
		if (nextIX < (curIX + 1)) {
		    throw new IllegalArgumentException(ipAddr +
			" is invalid IP address!");
		}

		//
		//  Get the octet and convert it into the long
		//
		String str	= ipAddr.substring(curIX, nextIX);
		curIX		= nextIX + 1;

		// Integer.parseInt reads each field as decimal, so "010" is 10 and "+1" is accepted. Any
		// other text ends in the NumberFormatException handler below.
		int octet	= Integer.parseInt(str);
		if ( (octet < 0) || (octet > 0xff) ) {
		    throw new IllegalArgumentException(ipAddr +
			" is invalid IP address!");
		}

		//
		//  Cast to long before shifting so that an octet above 0x7f
		//  in the top position does not make the value negative.
		//
		ipVal	|= ((long) octet << (8 * (3 - i)));
	    }
	} catch (NumberFormatException e) {
	    // Non-numeric fields get the same message as structural errors.
	    throw new IllegalArgumentException(ipAddr +
		" is invalid IP address!");
	}

	return ipVal;
    }

    /**
     *  Converts the passed-in Internet Protocol version 4 address from
     *  array format to a long integer.  The length of the passed in array
     *  must be 4 and the values must all be between 0 and 255.
     *
     *  @param octets	An array of int values for the octets of an IP address
     *  @return The IP address in long integer form
     *  @throws IllegalArgumentException	If an invalid array
     */
    public static long toLong(int [] octets)
	throws IllegalArgumentException
    {
	long ipVal	= 0;

	// Exactly four entries, each 0 to 255, are required. octets[0] becomes the most significant
	// byte.
	if ( (octets == null) || (octets.length != 4) ) {
	    throw new IllegalArgumentException("Invalid IP address array!");
	}

	for (int i = 0; i < 4; i++) {
	    if ( (octets[i] < 0) || (octets[i] > 0xff) ) {
		throw new IllegalArgumentException(
		    "Invalid IP address array!");
	    }
	    //
	    //  Cast to long before shifting so that an octet above 0x7f
	    //  in the top position does not make the value negative.
	    //
	    ipVal	|= ((long) octets[i] << (8 * (3 - i)));
	}
	return ipVal;
    }

    /**
     *  Converts the passed-in Internet Protocol version 4 address from
     *  long integer format to an array of octets.
     *
     *  @param ipVal	An IP address in long integer form
     *  @return The IP address in array form
     *  @throws IllegalArgumentException	If an invalid long value is
     *						passed in
     */
    public static int [] toOctets(long ipVal)
	throws IllegalArgumentException
    {
	//
	//  Error if invalid bits are set
	//
	if ( (ipVal & ~LONG_IPv4_MASK) != 0L ) {
	    throw new IllegalArgumentException(
		"Illegal IP long value: " + ipVal);
	}

	int [] octets	= new int[4];
	for (int i = 0; i < 4; i++) {
	    // Shifts by 24, 16, 8 and 0, so octets[0] is the top byte. For example, 3232235778 gives
	    // {192, 168, 1, 2}.
	    octets[i]	= (int) ( (ipVal >> (8 * (3 - i)) ) & 0xFF);
	}
	return (octets);
    }

    /**
     *  Converts the passed-in Internet Protocol version 4 address from
     *  string format to an array of octets.
     *
     *  @param ipAddr	A String containing an IP address
     *  @return The IP address in array form
     *  @throws IllegalArgumentException	If an invalid string
     */
    public static int [] toOctets(String ipAddr)
	throws IllegalArgumentException
    {
	return (toOctets(toLong(ipAddr)));
    }

    /**
     *  Converts an (Internet Protocol version 4) IP address value stored
     *  as a long integer into a string of dotted decimal values.
     *
     *  @return The IP address value in string form
     *  @throws IllegalArgumentException	If an invalid IP address
     *						is passed in
     */
    public String toString()
    {
	return toString(ipValue);
    }

    /**
     *  Converts an (Internet Protocol version 4) IP address value stored
     *  as a long integer into a string of dotted decimal values.
     *
     *  @param ipVal	An IP address stored as a long integer
     *  @return The IP address as a string
     *  @throws IllegalArgumentException	If an invalid IP address is
     *						passed in
     */
    public static String toString(long ipVal)
	throws IllegalArgumentException
    {
	return (toString(toOctets(ipVal)));
    }

    /**
     *  Take an IPv4 address value stored as an array of octets and
     *  convert it into a printable string.
     *
     *  @param octets	Array of octets representing an IP address
     *  @return The IP address as a string
     *  @throws IllegalArgumentException	If an invalid IP address
     *						array is passed in
     */
    public static String toString(int [] octets)
	throws IllegalArgumentException
    {
	if ( (octets == null) || (octets.length != 4) ) {
	    throw new IllegalArgumentException("toString(): bad octet array!");
	}

	StringBuffer	sbuf = new StringBuffer(15);
	for (int i = 0; i < 4; i++) {
	    // Checked here too because the array may come straight from a caller rather than from
	    // toOctets.
	    if ( (octets[i] < 0) || (octets[i] > 255) ) {
		throw (new IllegalArgumentException(
		    "Illegal IP address array!"));
	    }

	    sbuf.append(Integer.toString(octets[i]));
	    if (i < 3) {
		sbuf.append(".");
	    }
	}
	return (sbuf.toString());
    }

    /**
     *  Check that a netmask is valid.
     *  This checks to see that:
     *  1) it is between /8 (255.0.0.0) and /31 (255.255.255.254)
     *  2) all "ones" bits come before all "zeros" bits.
     *
     *  @param maskVal	 A netmask
     *  @return <code>true</code> if the mask is valid,
     *		<code>false</code> otherwise
     */
    public static boolean validMask (long maskVal)
    {
	if ( (maskVal & ~LONG_IPv4_MASK) != 0L ) {
	    return (false);
	}

	boolean inOnes	= true;
	int ones	= 0;
	int zeros	= 0;

	// Scans from the top bit down. Once a zero has been seen, any later one bit makes the mask
	// invalid.
	for (int i = 31; i >= 0; i--) {
	    if ( (maskVal & (1 << i) ) != 0L ) {
		if (inOnes) {
		    ones++;
		} else {
		    return (false);
		}
	    } else {
		if (inOnes) {
		    inOnes	= false;
		}
		zeros++;
	    }
	}
	if ( (ones >= 8) && (zeros >= 1) ) {
	    return (true);
	} else {
	    return (false);
	}
    }
}
