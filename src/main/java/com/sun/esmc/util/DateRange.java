package com.sun.esmc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public class DateRange {
  private Date start;
  private Date end;
  GregorianCalendar startCal;
  GregorianCalendar endCal;
  private int unitCount = -1;
  private int unitSize = -1;
  private Vector dates = null;
  private SimpleDateFormat df;
  private SimpleDateFormat dateTimeFormat; 	
  private static TimeZone GMT = TimeZone.getTimeZone("GMT"); 
  private static final String DEFAULT_FORMAT = "MMM/dd/yyyy"; 
  private static int[] unitArray = {
    Calendar.YEAR,
    Calendar.MONTH,
    Calendar.DATE
  }; 
  private static String[] unitArrayNames = { 
    "Calendar.YEAR",
    "Calendar.MONTH",
    "Calendar.DATE",
    "Calendar.HOUR",
    "Calendar.MINUTE"
  }; 

  private DateRange(String dateFormat) throws ParseException {
    if (dateFormat == null) { 
      throw new ParseException("dateFormat is null.", -1);
    }
    this.df = new SimpleDateFormat(dateFormat);
    this.dateTimeFormat	= new SimpleDateFormat("MMM/dd/yyyy HH:mm");	
    this.df.setTimeZone(GMT); 
    this.dateTimeFormat.setTimeZone(GMT); 
  }

  public DateRange(String start, String end) throws ParseException {
    this(DEFAULT_FORMAT, start, end);
  }

  public DateRange(String dateFormat, String start, String end) 
    throws ParseException {
    this(dateFormat);
    setStart(start);
    setEnd(end);
    init();
  }

  public DateRange(Date start, Date end) throws ParseException {
    this(DEFAULT_FORMAT);
    setStart(start);
    setEnd(end);
    init();
  }

  private boolean equalOrNull(Object thisObj, Object thatObj) {
    if (thisObj == null) {
      if (thatObj != null) {
        return false;
      }
    } else {
      return thisObj.equals(thatObj);
    }

    return true;
  }

  private String formatDate(Calendar c) {
    return this.dateTimeFormat.format(c.getTime());
  }
	

  /* return an Enumeration of dates (MMM/dd/yyyy HH:mm) starting
  ** at start and ending at end (inclusive)
  */
  public Enumeration getDates() {
    if (this.dates == null) {
      init();
    }
    return this.dates.elements();
  }

  /* return an String[] of dates (MMM/dd/yyyy HH:mm) starting
  ** at start and ending at end (inclusive)
  */
  public String[] getDatesAsArray() {
    if (this.dates == null) {
      init();
    }
    return (String[])this.dates.toArray(new String[0]);
  }
  
  
  /* return the DateRange end
  */
  public Date getEnd() {
    return end;
  }

  /* return the DateRange start
  */
  public Date getStart() {
    return start;
  }

  /* return the number of units of unitSize between
  ** start and end
  */
  public int getUnitCount() {
    if (this.unitCount == -1) { 
      setUnitCount();
    }
    return this.unitCount;
  }

  /* return the size of the units in the range
  */
  public int getUnitSize () {
    if (this.unitSize == -1) { 
      setUnitSize();
    }
    return this.unitSize;
  }

  /* initialize the class based on the dates
  ** set in the constructor
  */
  private void init() {
    setUnitSize();

    /*
    ** Add 1 to make the end range inclusive
    */
    this.endCal.add(Calendar.DATE, 1);
    this.end = this.endCal.getTime();

    this.startCal.add(unitSize, -1);
    this.start = this.startCal.getTime();

    setUnitCount();
  }

  /* test the utility */
  public static void main(String[] args) {
    DateRange dr    = null;

    if (args.length < 2) {
      System.out.println("usage: prog date1 date2");
      System.exit(2);
    }

    for (int i = 0; i < unitArray.length; i++) {
      System.out.println(unitArrayNames[i] + ": " + unitArray[i]);
    }
    System.out.println("");
    try {
      dr = new DateRange(args[0], args[1]);
    } catch (Exception e) {
      System.out.println(e);
      System.exit(4);
    }

    System.out.println("UnitCount: " + dr.getUnitCount());
    System.out.println("UnitSize: " + dr.getUnitSize());
    Enumeration e = dr.getDates();
    while (e.hasMoreElements()) {
      System.out.println((String)e.nextElement());
    }
  }

  /* set the end date */
  private void setEnd(String end) throws ParseException {
    setEnd(this.df.parse(end));
  }

  /* set the end date */
  private void setEnd(Date end) throws ParseException {
    if (end == null) {
      throw new ParseException("end is null", -1);
    }
    if (end.compareTo(this.start) < 0) {
      throw new ParseException("end ("  + end + 
                               ") is before start (" + this.start + ").", -1); 
    }
    this.end = end;
    this.endCal = new GregorianCalendar(GMT);
    this.endCal.setTime(end);
  }
 
  /* set the start date */
  private void setStart(String start) throws ParseException {
    setStart(this.df.parse(start));
  }

  /* set the start date */
  private void setStart(Date start) throws ParseException {
    if (start == null) {
      throw new ParseException("start is null", -1);
    }
    this.start = start;
    this.startCal = new GregorianCalendar(GMT);
    this.startCal.setTime(start);
  }
	

  /* set the total count of dates between start and end 
  ** That is every date range that unitSize specifies
  */ 
  private void setUnitCount() {
    if (this.unitSize == -1) { 
      setUnitSize();
    }
    this.dates = new Vector();
    GregorianCalendar c = (GregorianCalendar)this.startCal.clone();
	Date d = c.getTime();

    for (this.unitCount = 0; d.compareTo(this.end) < 0; d = c.getTime()) {
      this.unitCount++;
      this.dates.add(this.formatDate(c));
      c.add(this.unitSize, 1);
    }
    this.dates.add(this.formatDate(this.endCal));
  }

  /* determine the size of the standard units of time in the range*/ 
  private void setUnitSize() {
    for (int i = 0; i < unitArray.length; i++) {
      int unit = unitArray[i];
      Calendar testCal = (Calendar)this.startCal.clone();
      testCal.add(unit, 1);
      Date testDate = testCal.getTime();
      if (testDate.compareTo(this.end) < 0) {
        this.unitSize = unit;
        return;
      }
    }
	this.unitSize = Calendar.HOUR;
  }

  /* generate a string */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("DateRange={");
    sb.append("start=" + this.start + ",");
    sb.append("end=" + this.end);
    sb.append("}");
    return sb.toString();
  }

}
