package com.sun.esmc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 
 * This class defines an SRSTimestamp class.
 * 
 *  It has several constructors and provides a variety of
 *  other related methods.
 *
 */

public class SRSTimestamp
{
	/* timestamp consists of date/time/offset-from-GMT
	 * represented as "yyyymmdd.hhmmss[+-]dd");
	 * local time and offset are computed on request.
	 */

	private static final int HOURFACTOR = 3600*1000;
	/**
	 * Always writes a sign and two digits: 2 becomes "+02" and -5 becomes "-05".
	 */
	private final DecimalFormat tzFmt = new DecimalFormat("+00;-00");

	private GregorianCalendar gmtCal;
	private GregorianCalendar localCal;
	private SimpleDateFormat tsFmt;
	private SimpleDateFormat prtFmt;

	// use toString() to write this out!
	private String strOffset;

/** Constructors **/

	// the magic constructor
	public SRSTimestamp()
	{
		initCalendars();

		// gmtCal already holds the moment of construction, which is copied into the local
		// calendar.
		localCal.setTime( gmtCal.getTime() );

		// get real current offset for the timestamp, offset in
		//	milliseconds -> hours

		int offset =
			( ( localCal.get( Calendar.ZONE_OFFSET )		/ HOURFACTOR ) +
			  ( localCal.get( Calendar.DST_OFFSET )			/ HOURFACTOR ) );
		// Both offsets are divided by 3600000 ms with integer division, so fractions of an hour
		// are dropped. 19800000 ms gives 5, written as "+05".
		strOffset = tzFmt.format( offset );
	}

	// for when we have a timestamp string
	public SRSTimestamp( String timestamp ) throws ParseException
	{
		initCalendars();

		// Parsing through the GMT calendar reads the date and time in the string as GMT.
		tsFmt.setCalendar( gmtCal );
		// parse() reads only the 15-character yyyyMMdd.HHmmss prefix and throws ParseException if
		// that prefix does not parse.
		gmtCal.setTime( tsFmt.parse( timestamp ) );

		// if we got this far, we have a valid timestamp
		strOffset = timestamp.substring( 15 );
		// Text after the first 15 characters is kept exactly as given to be the offset; a
		// 15-character input gets an empty offset.
		localCal.setTime( gmtCal.getTime() );
	}

	// this arises whenever a call returns a Date object
	public SRSTimestamp( Date date )
	{
		initCalendars();
		gmtCal.setTime( date );

		localCal.setTime( gmtCal.getTime() );

		// get real current offset for the timestamp, offset in
		//	milliseconds -> hours

		int offset =
			( ( localCal.get( Calendar.ZONE_OFFSET )		/ HOURFACTOR ) +
			  ( localCal.get( Calendar.DST_OFFSET )			/ HOURFACTOR ) );
		strOffset = tzFmt.format( offset );
	}

	// -------------- public methods following here ---------------
	/** return the timestamp as a "Date".
	 */
	public synchronized Date getTime() {
		return gmtCal.getTime();
	}

	/**
	 * Each instance has its own SimpleDateFormat objects because they are not thread-safe. The
	 * public methods are synchronized for the same reason.
	 */
	private void initCalendars()
	{
		// default is GMT and locale which should suffice
		gmtCal = new GregorianCalendar( TimeZone.getTimeZone("GMT") );
		localCal = new GregorianCalendar();

		tsFmt = new SimpleDateFormat("yyyyMMdd.HHmmss");
		prtFmt = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss zzz");
	}

	/** returns the timestamp as a localized, "printable" string.
	 */
	public synchronized String localTime()
	{
		// setCalendar changes the zone of the shared prtFmt, and remoteTime() changes it too.
		// Synchronization keeps the two calls apart.
		prtFmt.setCalendar( localCal );

		return( prtFmt.format(localCal.getTime()) );
	}

	public static void main (String args[]) throws ParseException, IOException
	{
		SRSTimestamp	ts, newTS;
		String			inTS;

		System.out.print( "Enter timestamp (yyyymmdd.hhmmss[+|-]zz), or <CR> for current time: " );

		BufferedReader  d = new BufferedReader(new InputStreamReader(System.in));
		inTS = d.readLine();

		System.out.print( "\n" );

		// exercise the constructors and public methods
		if( inTS.length() < 17 ) {	// incl. [+|-]
			ts = new SRSTimestamp();
		} else {
			ts = new SRSTimestamp( inTS );
		}
		System.out.println( new StringBuffer("Original = ").append(ts).toString() );

		newTS = new SRSTimestamp( ts.toString() );
		System.out.println( new StringBuffer("Parsed = ").append(newTS).toString() );

		System.out.println( new StringBuffer("Local time = ").append(ts.localTime()).toString() );
		System.out.println( new StringBuffer("Remote time = ").append(ts.remoteTime()).toString() );

		try{
			Thread.sleep(3000);
		}
		catch( Exception e ){
			System.out.println( new StringBuffer("Caught exception from sleep(): ").append(e).toString() );
		}

		System.out.println( new StringBuffer("New timestamp (after 3 sec) = ").append(ts.setTimeAndGetString()).toString() );
	}

/** returns the timestamp as a "printable" string in the time zone
 * given by the timestamp's offset from GMT.
 */
	public synchronized String remoteTime()
	{
		// The zone ID is built as "GMT" plus the stored offset, for example "GMT+05". An offset
		// TimeZone cannot read falls back to GMT.
		GregorianCalendar remoteCal = new GregorianCalendar( TimeZone.getTimeZone(
						new StringBuffer("GMT").append(strOffset).toString() ) );

		remoteCal.setTime( gmtCal.getTime() );

		prtFmt.setCalendar( remoteCal );

		return ( prtFmt.format(remoteCal.getTime()) );
	}

	/** sets the SRSTimestamp to the current time.
	 */
	public synchronized void setTime()
	{
		// Only the time changes; strOffset keeps the offset from construction.
		gmtCal.setTime( new Date() );
		localCal.setTime( gmtCal.getTime() );
	}

	/** sets the SRSTimestamp to the the given Date object.
	 */
	public synchronized void setTime( Date date )
	{
		// A null date leaves the timestamp unchanged.
		if( date != null )
		{
			gmtCal.setTime( date );
			localCal.setTime( gmtCal.getTime() );
		}
	}

	/** sets the timestamp to the current time, then returns it as
	 * a string in the same way as toString().
	 */
	public synchronized String setTimeAndGetString()
	{
		String gmtStr;

		gmtCal.setTime( new Date() );
		localCal.setTime( gmtCal.getTime() );

		// now write out the string
		tsFmt.setCalendar( gmtCal );
		gmtStr = new StringBuffer(tsFmt.format( gmtCal.getTime() )).append(strOffset).toString();
		return( gmtStr );
	}
	
	/** returns the object as a string, such that it is the
	 * same as the string that created the object originally.
	 * Also note that it is always GMT!
	 */
	public synchronized String toString()
	{
		String gmtStr;

		tsFmt.setCalendar( gmtCal );
		// The GMT time followed by the stored offset. Passing this back to the String constructor
		// gives the same timestamp.
		gmtStr = new StringBuffer(tsFmt.format( gmtCal.getTime() )).append(strOffset).toString();
		return( gmtStr );
	}
}
