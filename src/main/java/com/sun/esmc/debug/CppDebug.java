package com.sun.esmc.debug;

import com.sun.esmc.properties.ESMCProperties;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for managing debugging definitions and writing debugging messages.
 */
public class CppDebug {

	public static int dummy = 0;


/**
 * True if there are messages to be written.  This flag is used as a quick
 * way to determine if lengthy argument evaluation and a call to out() can
 * be skipped.
 */
public static boolean isOn = false;
/**
 * Bit mask defining what information is written for each message.
 */
protected static int format = DebugControl.FORMAT_ALL;
/**
 * Linked list of definitions in use.
 */
protected static DebugEntry list = null;
/**
 * Date/time formatters.
 */
private static SimpleDateFormat dformatter =
    new SimpleDateFormat(" MM/dd/yy");
/**
 * SimpleDateFormat is not thread-safe, so out() uses these formatters only while holding lockobj.
 */
private static SimpleDateFormat tformatter =
    new SimpleDateFormat(" HH:mm:ss:SSS");
private static SimpleDateFormat dtformatter =
    new SimpleDateFormat(" MM/dd/yy HH:mm:ss:SSS");
/**
 * Object used as the lock for the debugging list, the formatters and
 * the output streams.
 */
private static Integer lockobj = new Integer(0);
// Keywords for parsing.
private static final int keywordcount = 22;
/**
 * The index of each word is its TOK_* value and its statetable column, so this order must match
 * the constants below and the table.
 */
private static final String keywords[] = {
		"package", "class", "method", "function", "object", "level",
		"thread", "file", "line", "dest", "format", "all", "stdout",
		"stderr", "system", "api", "step", "loop", "value",
		"pid", "date", "time"
	};
private static final int TOK_PACKAGE   = 0;
private static final int TOK_CLASS     = 1;
private static final int TOK_METHOD    = 2;
private static final int TOK_FUNCTION  = 3;
private static final int TOK_OBJECT    = 4;
private static final int TOK_LEVEL     = 5;
private static final int TOK_THREAD    = 6;
private static final int TOK_FILE      = 7;
private static final int TOK_LINE      = 8;
private static final int TOK_DEST      = 9;
private static final int TOK_FORMAT   = 10;
private static final int TOK_ALL      = 11;
private static final int TOK_STDOUT   = 12;
private static final int TOK_STDERR   = 13;
private static final int TOK_SYSTEM   = 14;
private static final int TOK_API      = 15;
private static final int TOK_STEP     = 16;
private static final int TOK_LOOP     = 17;
private static final int TOK_VALUE    = 18;
private static final int TOK_PID      = 19;
private static final int TOK_DATE     = 20;
private static final int TOK_TIME     = 21;
// Symbol tokens.
private static final int TOK_EQUAL    = 22;
private static final int TOK_DASH     = 23;
private static final int TOK_COMMA    = 24;
private static final int TOK_SEMI     = 25;
private static final int TOK_OR       = 26;
// Variable tokens.
private static final int TOK_NAME     = 27;
private static final int TOK_NUMBER   = 28;
/**
 * tokencount is the width of each statetable row and statecount the number of rows; a new token or
 * state means widening or adding every row.
 */
private static final int tokencount   = 29;
private static final int statecount   = 35;
private static int parsestate;
/**
 * Parser transition table: the row is the current state, the column the token type (its TOK_*
 * value), the cell the next state. State 0 follows ";" and state 33 follows ",", and both accept a
 * new key. State 34 is the error sink and maps every token to itself. A key state moves on "=" to
 * a value state, and value states go to 33 on "," or to 0 on ";". For "level" and "format", "|"
 * returns from 15 to 14 and from 32 to 31, so several words can be or-ed.
 */
private static int[][] statetable = {
                // package class meth  func  objt  lvl   thrd  file  line  dest
                // fmt   all   stdout stder syst api   step  loop  value pid
                // date  time  =     -     ,     ;     |     name  number
        /* 0 */   {  1,    4,    7,    7,   10,   13,   16,   19,   22,   27,
                    30,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34 },
        /* 1 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,    2,   34,   34,   34,   34,   34,   34 },
        /* 2 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,    3,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,    3,   34 },
        /* 3 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /* 4 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,    5,   34,   34,   34,   34,   34,   34 },
        /* 5 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,    6,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,    6,   34 },
        /* 6 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /* 7 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,    8,   34,   34,   34,   34,   34,   34 },
        /* 8 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,    9,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,    9,   34 },
        /* 9 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*10 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   11,   34,   34,   34,   34,   34,   34 },
        /*11 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   12,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   12 },
        /*12 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*13 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   14,   34,   34,   34,   34,   34,   34 },
        /*14 */   { 15,   15,   15,   15,   15,   34,   15,   15,   15,   34,
                    34,   15,   34,   34,   15,   15,   15,   15,   15,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34 },
        /*15 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   14,   34,   34 },
        /*16 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   17,   34,   34,   34,   34,   34,   34 },
        /*17 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   18,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   18,   18 },
        /*18 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*19 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   20,   34,   34,   34,   34,   34,   34 },
        /*20 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   21,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   21,   34 },
        /*21 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*22 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   23,   34,   34,   34,   34,   34,   34 },
        /*23 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   24 },
        /*24 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   25,   33,    0,   34,   34,   34 },
        /*25 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   26 },
        /*26 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*27 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   28,   34,   34,   34,   34,   34,   34 },
        /*28 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   29,   29,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   29,   34 },
        /*29 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   34,   34,   34 },
        /*30 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   31,   34,   34,   34,   34,   34,   34 },
        /*31 */   { 34,   32,   32,   32,   32,   34,   32,   32,   32,   34,
                    34,   32,   34,   34,   34,   34,   34,   34,   34,   32,
                    32,   32,   34,   34,   34,   34,   34,   34,   34 },
        /*32 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   33,    0,   31,   34,   34 },
        /*33 */   {  1,    4,    7,    7,   10,   13,   16,   19,   22,   27,
                    30,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34 },
        /*34 */   { 34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34,   34,
                    34,   34,   34,   34,   34,   34,   34,   34,   34 }
            };
/* Values for verify destination for file destinations. */
private static final int DEST_STDERR = 1;
private static final int DEST_STDOUT = 2;
private static final int DEST_FILE   = 3;


/**
 * Null constructor, prevents instantiation.
 */
protected CppDebug() { }


/**
 * Method for use by compiled code to add a debugging level
 * to the list.
 *
 * @param obj a unique object, such as the pointer to the object
 *	which has debugging enabled, or a pointer identifying the
 *	thread.
 * @param filename the name of the file to which this debug
 *	applies.
 * @param minline the lowest line number for which this debug
 *	applies.
 * @param maxline the hightest line number for which this debug
 *	applies.
 * @param name the class or package name referenced, or null
 *	to indicate that it applies to all classes.  If it names a
 *	loadable class, the class is used as the type instead.
 * @param thread the name of the thread for which output messages
 *	should be displayed.
 * @param level a bit field describing the debugging level represented by this
 *	debug scope.
 * @param dest the destination of the output.  Values of "stdout", and
 *	"stderr" are interpreted as the standard output or standard error
 *	streams, respectively.  Any other string is assumed to a file.
 *
 * @return The new DebugEntry structure added to the list.
 */
protected static DebugEntry add(Object obj, String filename,
				int minline, int maxline,
				String name, String thread,
				int level, String dest) {
    Class		type = null;
    DebugEntry		entry = null;
    PrintWriter		os = null;

    if (name != null) {
	// A loadable name becomes the match type and name is dropped, so matching uses
	// isAssignableFrom (subclasses included) instead of a string prefix.
	try { type = Class.forName(name); name = null; }
	catch (Exception e) { }
    }
    // An absent or unloadable name falls back to Object, to which every type is assignable, so
    // only the name prefix filters.
    if (type == null) {
	try { type = Class.forName("java.lang.Object"); }
	catch (Exception e) { }
    }

    // A null destination means standard error.
    if (dest == null) dest = "stderr";
    // check if the output stream has been created
    for (entry = list; entry != null; entry = entry.next) {
        // Destinations are compared as strings; an equal string reuses the existing writer, so a
        // file is opened once and all its messages go through one stream.
        if (dest.equals(entry.destination)) {
	    // If existing destination found then point to this one so
	    // we don't create a new destination.
	    os = entry.out;
	    break;
	}
    } // End of for(...) loop through entries.
    if (os == null) os = destination(dest);

    // create a new entry
    entry = new DebugEntry(obj, filename, minline, maxline,
	    type, name, thread, level & DebugControl.LEVEL_MASK, dest, os);
    // Prepended under the lock, so the newest entry is checked first and is index 0 in
    // getDebugEntry(). Setting isOn tells callers to start calling out().
    synchronized (lockobj) {
	entry.next = list;
	list = entry;
	isOn = true;
    }

    return entry;

} // End of CppDebug.add().


/**
 * Method for use by compiled code  or properties file to parse the
 * debugging definitions presented in a string.
 *
 * @param defs the string containing the definitions to be parsed.
 *	Definitions are separated by ";", and the settings within a
 *	definition by ",".  White space between tokens is ignored.
 *	Each setting has the form key "=" value:
 * <p><pre>"package" "=" (name | "all")
 * "class" "=" (name | "all")
 * "thread" "=" (name | "all")
 * "file" "=" (name | "all")
 * "line" "=" number ("-" number)?
 * "dest" "=" ("stdout" | "stderr" | file)
 * "level" "=" levelword ("|" levelword)*
 * "format" "=" formatword ("|" formatword)*</pre>
 *
 *	The "dest" portion is optional, if absent "stderr" will be used.
 *	Method and object names are rejected, as are numbered threads.
 */
public static void args(String defs) {
    DebugToken	token = new DebugToken();
    String	filename = null;
    String	name = null;
    int		minline = -1;
    int		maxline = -1;
    String	thread = null;
    int		level = 0;
    String	outfile = null;
    boolean	defined = false;
    int		fmt = 0;

    // A null string leaves all settings unchanged.
    if (defs == null) {
	return;
    }

    // Parse the string.
    parsestate = 0;

    while (getToken(defs, token)) {
	// Every token steps the table; any illegal sequence lands in state 34 and stays there.
	parsestate = (token.type == TOK_NUMBER && token.number < 0) ?
	    34 : statetable[parsestate][token.type];
	switch (parsestate) {
	case 0:		/* end of a definition */
	    // Format is global, not part of the current definition, and the last one in the input
	    // wins. A definition holding only a format leaves defined false, so no entry is added.
	    if (fmt != 0) {
		format = fmt;
		fmt = 0;
	    }
	    if (defined) {
		if (outfile == null) outfile = "stderr";
		// Giving no level words means all seven levels (0x7f).
		if (level == 0) level = DebugControl.LEVEL_ALL;
		// "line=40" alone gives the range 40..40; "line=10-20" gives 10..20.
		if (minline >= 0 && maxline < 0) maxline = minline;
		add(null, filename, minline, maxline,
					name, thread, level, outfile);
		defined = false;
		filename = null;
		name = null;
		minline = -1;
		maxline = -1;
		thread = null;
		level = 0;
		outfile = null;
	    }
	    break;

	case 1:		/* package name */
	case 2:
	case 3:
	    // Package and class both fill name, so a second one in the same definition is rejected.
	    // "all" leaves name null, which matches every type.
	    if (name != null) {
		System.err.println("Can't specify both package and" +
					" class names.");
		return;
	    }
	    defined = true;
	    switch (token.type) {
	    case TOK_NAME: name = token.name; break;
	    }
	    break;

	case 6:		/* class name */
	    if (name != null) {
		System.err.println("Can't specify both package and" +
					" class names.");
		return;
	    }
	    defined = true;
	    switch (token.type) {
	    case TOK_NAME: name = token.name; break;
	    }
	    break;

	case 9:		/* method name */
	    System.err.println("Can't specify a method name in Java.");
	    return;

	case 12:	/* object */
	    System.err.println("Can't specify an object via this method.");
	    return;

	// Bits: system 0x01, package/api 0x02, class 0x04, method/function 0x08, step 0x10, loop 0x20,
	// value 0x40; "all" sets 0x7f. For example "level=step|loop" gives 0x30.
	case 15:	/* level key word */
	    defined = true;
	    switch (token.type) {
	    case TOK_PACKAGE:
	    case TOK_API:      level |= DebugControl.PACKAGE; break;
	    case TOK_CLASS:    level |= DebugControl.CLASS; break;
	    case TOK_METHOD:
	    case TOK_FUNCTION: level |= DebugControl.METHOD; break;
	    case TOK_ALL:      level |= DebugControl.LEVEL_ALL; break;
	    case TOK_SYSTEM:   level |= DebugControl.SYSTEM; break;
	    case TOK_STEP:     level |= DebugControl.STEP; break;
	    case TOK_LOOP:     level |= DebugControl.LOOP; break;
	    case TOK_VALUE:    level |= DebugControl.VALUE; break;
	    }
	    break;

	// State 17 also accepts a number, which lands here only to be refused below.
	case 18:	/* thread name */
	    defined = true;
	    switch (token.type) {
	    case TOK_ALL:
		break;
	    case TOK_NAME:
		thread = token.name;
		break;
	    default:
		System.err.println("Numbered threads are not supported in Java.");
		return;
	    }
	    break;

	case 21:	/* file name */
	    defined = true;
	    switch (token.type) {
	    case TOK_NAME: filename = token.name; break;
	    }
	    break;

	case 24:	/* lower line number */
	    defined = true;
	    minline = token.number;
	    break;

	// No defined = true here, because state 26 is only reachable after the lower bound has set it.
	case 26:	/* upper line number */
	    maxline = token.number;
	    break;

	case 29:	/* output definition */
	    defined = true;
	    switch (token.type) {
	    case TOK_STDOUT:
		outfile = "stdout";
		break;
	    case TOK_STDERR:
		outfile = "stderr";
		break;
	    case TOK_NAME:
		outfile = token.name;
		break;
	    }
	    break;

	// Format words never set defined. "all" gives 0x17e, which leaves out pid (0x01) and method
	// (0x80).
	case 32:	/* format key word. */
	    switch (token.type) {
	    case TOK_DATE:   fmt |= DebugControl.FORMAT_DATE; break;
	    case TOK_TIME:   fmt |= DebugControl.FORMAT_TIME; break;
	    case TOK_PID:    fmt |= DebugControl.FORMAT_PID; break;
	    case TOK_THREAD: fmt |= DebugControl.FORMAT_THREAD; break;
	    case TOK_FILE:   fmt |= DebugControl.FORMAT_FILE; break;
	    case TOK_LINE:   fmt |= DebugControl.FORMAT_LINE; break;
	    case TOK_METHOD:
	    case TOK_FUNCTION:
		fmt |= DebugControl.FORMAT_METHOD; break;
	    case TOK_CLASS:  fmt |= DebugControl.FORMAT_CLASS; break;
	    case TOK_OBJECT: fmt |= DebugControl.FORMAT_OBJECT; break;
	    case TOK_ALL:    fmt |= DebugControl.FORMAT_ALL; break;
	    }
	    break;

	// Echoes the input and marks the offending token: spaces up to token.curr, then carets up to
	// token.next.
	case 34:	/* error. */
	    System.err.println("Syntax error in debug definition:");
	    System.err.println(defs);
	    for(int i = 0; i < token.curr; i++) {
		System.err.write(' ');
	    }
	    for(int i = token.curr; i < token.next; i++) {
		System.err.write('^');
	    }
	    System.err.println("");
	    return;
	}
	// Move past the token just consumed.
	token.curr = token.next;
    }
    // If format was specified, set the default.
    if (fmt != 0) format = fmt;
    if (defined) {
	if (outfile == null) {
	    outfile = "stderr";
	}
	if (level == 0) level = DebugControl.LEVEL_ALL;
	if (minline >= 0 && maxline < 0) maxline = minline;
	add(null, filename, minline, maxline,
					name, thread, level, outfile);
    }

} // End of CppDebug.args().


/**
 * This method checks for the special destinations "stdout" and "stderr",
 * and opens the file if it is not.
 *
 * @param dest a String containing the destination to be checked/opened.
 *
 * @return the PrintWriter that will be used for this destination, or
 *	standard error if there is an error opening the destination.
 */
private static PrintWriter destination(String dest) {

    // Autoflush is on, so each println reaches the stream at once.
    if (dest.equals("stderr")) return new PrintWriter(System.err, true);
    else if (dest.equals("stdout")) return new PrintWriter(System.out, true);
    else try {
           // When the system property com.sun.esmc.debug.circular is "true" in any case, file
           // destinations use CircularPrintWriter instead of a plain file.
           if ((System.getProperty(
            "com.sun.esmc.debug.circular") != null) &&
             (System.getProperty(
            "com.sun.esmc.debug.circular").equalsIgnoreCase("true"))) {
                 return new CircularPrintWriter(dest, true, -1L);
        }
            else {
             // Append mode keeps earlier output already in the file.
             return new PrintWriter(new FileOutputStream(dest, true), true);
        }
    }   
    catch (Exception e) {
	// Any failure opening the destination sends this entry's output to standard error instead,
	// with nothing reported.
	return new PrintWriter(System.err, true);
    }

} // End of CppDebug.destination().


/**
 * Method to produce the debugging definitions in a string that can be
 * parsed by the args method.
 *
 * @return a string containing the debugging definitions in a form that
 *	should be parsable by CppDebug.args().
 */
protected static String dump() {
    StringBuffer	out = new StringBuffer(256);
    DebugEntry		de;
    boolean		others = false;

    // Only the bits in 0x17e decide whether a format line is written, so a format holding just pid
    // gives none. The words are "|"-joined in the syntax args() accepts.
    if ((format & DebugControl.FORMAT_MASK) == DebugControl.FORMAT_ALL) {
	out.append("format=all;\n");
    }
    else if ((format & DebugControl.FORMAT_MASK) != 0) {
	out.append("format=");
	if ((format & DebugControl.FORMAT_DATE) != 0) {
	    out.append("date"); others = true;
	}
	if ((format & DebugControl.FORMAT_TIME) != 0) {
	    if (others) out.append('|');
	    out.append("time"); others = true;
	}
	if ((format & DebugControl.FORMAT_PID) != 0) {
	    if (others) out.append('|');
	    out.append("pid"); others = true;
	}
	if ((format & DebugControl.FORMAT_THREAD) != 0) {
	    if (others) out.append('|');
	    out.append("thread"); others = true;
	}
	if ((format & DebugControl.FORMAT_FILE) != 0) {
	    if (others) out.append('|');
	    out.append("file"); others = true;
	}
	if ((format & DebugControl.FORMAT_LINE) != 0) {
	    if (others) out.append('|');
	    out.append("line"); others = true;
	}
	if ((format & DebugControl.FORMAT_CLASS) != 0) {
	    if (others) out.append('|');
	    out.append("class"); others = true;
	}
	if ((format & DebugControl.FORMAT_METHOD) != 0) {
	    if (others) out.append('|');
	    out.append("method"); others = true;
	}
	if ((format & DebugControl.FORMAT_OBJECT) != 0) {
	    if (others) out.append('|');
	    out.append("object"); others = true;
	}
	out.append(";\n");
    }
    // Entries are written from the head, newest first.
    for (de = list; de != null; de = de.next) {
	out.append(de.toDumpString());
    }

    return out.toString();

} // End of CppDebug.dump().

/**
 * Method to return the current debug list so that it can be viewed.
 *
 * @return information on the current debug entries in the list.
 */
public static DebugEntry getCurrentDebugEntrys() {
    return list;
}

/**
 * Method to return the information of the debug entry at the specified index
 * of the current debug list.
 *
 * @return information on the debug entry at the given index.
 */
public static DebugEntry getDebugEntry(int index) {
    // Local variables
    DebugEntry de = null;
    int deNumber = 0;

    // Return the desired debug entry
    try {
	de = list;
	// Index 0 is the head, the newest entry. An index equal to the list length returns null;
	// beyond that, de.next on null throws and the catch returns null. A negative index returns the
	// head.
	while (deNumber < index) {
	    deNumber++;
	    de = de.next;
	}
	return de;
    }

    // Return null if an error is detected
    catch (Exception e) {
	return null;
    }
}

/**
 * Method to get a token from the argument string.  It will parse the
 * string into the token and return information about the token's type,
 * plus the token's value.  Returns false if no more tokens are found.
 *
 * @param text the string containing the text to parsed into tokens.
 * @param token a DebugToken structure where information about the
 *	next token will be passed back.
 *
 * @return true if a token was successfully found, false if no more tokens.
 */
private static boolean getToken(String text, DebugToken token) {
    String	sub;
    int		i;
    char	c;
    int		slen = text.length();

    while (token.curr < slen &&
	Character.isWhitespace(text.charAt(token.curr)))
	    token.curr++;
    if (token.curr >= slen) return(false);
    switch (text.charAt(token.curr)) {
    case '=':
	token.type = TOK_EQUAL;
	// For a one-character token, curr is also moved past it, so curr equals next.
	token.next = ++token.curr;
	return true;
    case '-':
	token.type = TOK_DASH;
	token.next = ++token.curr;
	return true;
    case ',':
	token.type = TOK_COMMA;
	token.next = ++token.curr;
	return true;
    case ';':
	token.type = TOK_SEMI;
	token.next = ++token.curr;
	return true;
    case '|':
	token.type = TOK_OR;
	token.next = ++token.curr;
	return true;
    }
    /* It's not delimeter or separator so it must be a keyword or variable */
    /* First lets test to see if it's a number.  Note that decode handles octal
     * and hex notation and, by stopping at the first other character, we
     * don't have to worry about dash signs.
     */
    c = text.charAt(token.curr);
    // A token starting with a digit is a number. Digits and x/X are taken, and Integer.decode
    // reads the prefix, so "0x20" is 32 and a leading zero means octal: "010" is 8.
    if (c >= '0' && c <= '9') {
	token.type = TOK_NUMBER;
	token.next = token.curr;
	while (token.next < text.length()) {
	    c = text.charAt(token.next);
	    if (Character.isDigit(c) || c == 'x' || c == 'X') token.next++;
	    else break;
	}
	sub = text.substring(token.curr, token.next);
	// A run that decode cannot read, such as "08" or "1x2", is kept as -1 and refused by args().
	try { token.number = Integer.decode(sub).intValue(); }
	catch (NumberFormatException e) { token.number = -1; }
	return true;
    }
    /* Otherwise it's a name so skip over the string and test for
     * key words later.
     */
    token.next = token.curr;
    // A name runs up to whitespace or one of = - , ; | so names and file paths cannot contain
    // those characters.
    while (token.next < text.length()) {
	c = text.charAt(token.next);
	if (Character.isWhitespace(c) ||
	    c == '=' || c == '-' || c == ',' || c == ';' || c == '|')
	    break;
	else token.next++;
    }
    sub = text.substring(token.curr, token.next);
    /* Check for keywords */
    for (i = 0; i < keywordcount; i++) {
	// Exact, case-sensitive match. A name spelled like a keyword, such as a file called "stdout",
	// is read as that keyword.
	if (sub.equals(keywords[i])) {
	    token.type = i;
	    return true;
	}
    }
    /* Must be variable name */
    token.type = TOK_NAME;
    token.name = sub;

    return true;

} // End of CppDebug.getToken().


/**
 * Method to turn off and remove all debugging.
 */
public static void off() {
    // Drops every entry at once; unlike the remove methods, it closes no writer.
    synchronized (lockobj) {
	list = null;
	isOn = false;
    }
} // End of CppDebug.off().


/**
 * Method for use by compiled code to write output.
 *
 * @param obj a unique object, such as the pointer to the object
 *	which has debugging enabled, or a class or class name.
 * @param filename the name of the file in which the object resides.
 * @param line the line number within the file at which the debug
 *	message occurs.
 * @param level a bit field describing the debugging level represented by this
 *	debug definition.
 * @param msg the message to be written, without trailing newline.
 */
public static void out(Object obj, String filename,
					int line, int level, String msg) {
    String		thread = Thread.currentThread().getName();
    Class		type = null;
    String		typename = null;
    PrintWriter[]	outfiles = new PrintWriter[64];
    int			outcount = 0;

    /* Obtain the type and typename. */
    if (obj instanceof String) {
	// A String is taken as a class name. obj is cleared, so only entries without an object match
	// and the object field prints as 0x0. An unloadable name is typed as Object, as in add().
	typename = (String)obj;
	obj = null;	/* Clear the object. */
	try { type = Class.forName(typename); }
	catch (Exception e) { type = Object.class; }
    } else if (obj instanceof Class) {
	type = (Class)obj;
	typename = type.getName();
    } else {
	type = obj.getClass();
	typename = type.getName();
    }

    /*
     * Loop through the list to find the output files to be written,
     * and copy the references to a local array.
     * We lock the object so that list doesn't change out from under us.
     */
    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = de.next) {
	    // Every filter must pass; a null field or a negative minline matches anything. The name
	    // test is a prefix of the type name, so "com.sun" matches every class under it.
	    if ( (level & de.level) != 0 &&
		    (de.object == null || de.object == obj) &&
		    (de.minline < 0 ||
			(line >= de.minline && line <= de.maxline)) &&
		    (de.filename == null || de.filename.equals(filename)) &&
		    (de.type == null || de.type.isAssignableFrom(type)) &&
		    (de.name == null || typename.startsWith(de.name, 0)) &&
		    (de.thread == null || thread.equals(de.thread)) ) {
		// Several matching entries may share one writer; it is collected once so the message is
		// not printed twice to the same stream.
		boolean inlist = false;
		for (int i = 0; i < outcount; i++) {
		    if (de.out == outfiles[i]) {
			inlist = true;
			break;
		    }
		}
		if (!inlist)
		    outfiles[outcount++] = de.out;
	    }
	}
    }

    /*
     * Now if there is something to print, let's go ahead and call
     * println on each of the streams.
     */
    if (outcount > 0) {
	Date		date = null;
	StringBuffer	outbuff = new StringBuffer(1024);
	String out;

	outbuff.append("DEBUG");
	// Bits: pid 0x01, thread 0x02, date 0x04, time 0x08, file 0x10, line 0x20, class 0x40, method
	// 0x80, object 0x100. The default 0x17e turns on all but pid and method. With no bit of 0x17e
	// set, the line is just "DEBUG: msg"; pid and method add nothing here.
	if ((format & DebugControl.FORMAT_MASK) != 0) {
	    if ((format & 0x000c) == 0x000c) {
		date = new Date();
		// The formatters are shared and SimpleDateFormat is not thread-safe, hence the lock.
		synchronized (lockobj) {
		    outbuff.append(dtformatter.format(date));
		}
	    }
	    else if ((format & DebugControl.FORMAT_DATE) != 0) {
		date = new Date();
		synchronized (lockobj) {
		    outbuff.append(dformatter.format(date));
		}
	    }
	    else if ((format & DebugControl.FORMAT_TIME) != 0) {
		date = new Date();
		synchronized (lockobj) {
		    outbuff.append(tformatter.format(date));
		}
	    }
	    if ((format & DebugControl.FORMAT_THREAD) != 0) {
		outbuff.append(" [");
		outbuff.append(thread);
		outbuff.append(']');
	    }
	    // File (0x10) and line (0x20) together print as " Foo.java, 42".
	    if ((format & 0x0030) == 0x0030) {
		outbuff.append(' ');
		outbuff.append(filename);
		outbuff.append(", ");
		outbuff.append(line);
	    }
	    else if ((format & DebugControl.FORMAT_FILE) != 0) {
		outbuff.append(' ');
		outbuff.append(filename);
	    }
	    else if ((format & DebugControl.FORMAT_LINE) != 0) {
		outbuff.append(' ');
		outbuff.append(line);
	    }
	    if ((format & DebugControl.FORMAT_CLASS) != 0) {
		outbuff.append(' ');
		outbuff.append(typename);
	    }
	    if ((format & DebugControl.FORMAT_OBJECT) != 0) {
		if (obj != null) {
		    outbuff.append(" 0x");
		    outbuff.append(Integer.toHexString(obj.hashCode()));
		} else {
		    outbuff.append(" 0x0");
		}
	    }
	}
	outbuff.append(": ");
	outbuff.append(msg);
	out = outbuff.toString();
	// Printing under the lock keeps lines from different threads from interleaving within one
	// stream.
	synchronized (lockobj) {
	    for (int i = 0; i < outcount; i++) {
		outfiles[i].println(out);
	    }
	}
    }
} // End of CppDebug.out().


/**
 * Method to read debugging definitions from a file.
 *
 * @param filename the name of the file to be read.  The file should
 *	consist of one or more definitions that would be acceptable
 *	to the args method.
 */
public static void readFromFile(String filename) {
    BufferedReader	in = null;
    String		defs;

    // A null name is reported and nothing is read.
    if (filename == null) {
	System.err.println("Can't open null file.");
	return;
    }
    try {
	in = new BufferedReader(new FileReader(filename));
    }
    catch (Exception e) {
	System.err.println("Can't open file " + filename + ".");
	return;
    }

    try {
	// Each line is a separate call to args(), so a definition cannot span lines and a syntax error
	// ends only that line.
	while ((defs = in.readLine()) != null) {
	    args(defs);
	}
	in.close();
    }
    catch (Exception e) {
	System.err.println("Can't read file " + filename + ".");
	try { in.close(); }
	catch (Exception ce) { }
	return;
    }

} // End of CppDebug.readFromFile().


/**
 * This method removes debugging messages based on class name and level.
 * This method uses isAssignableFrom test that is used for basic debugging,
 * so subclass name can be a superclass name, and a general class name
 * will match all subclasses.
 *
 * @param clss the fully qualified class name to be tested.
 * @param level the bit mask specifying which levels should be removed
 *	from the class.
 */
protected static void removeClass(String clss, int level) {
    Class		type = null;
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    if (clss != null) {
	try { type = Class.forName(clss); }
	catch (Exception e) { }
    }
    // A null or unloadable name falls back to Object, to which every entry type is assignable, so
    // every entry loses the given level bits.
    if (type == null) {
	try { type = Class.forName("java.lang.Object"); }
	catch (Exception e) { }
    }

    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = next) {
	    next = de.next;

	    // Matches entries whose type is the given class or a subclass of it. Entries added with a
	    // package prefix have type Object, so they are hit only when the class resolves to Object.
	    if (de.type != null && type.isAssignableFrom(de.type)) {
		de.level &= ~level;
		// The entry is removed only when no level bits remain; otherwise it stays with fewer
		// levels.
		if ((de.level & DebugControl.LEVEL_MASK) == 0) {
		    // A writer is shared by every entry whose destination string matched in add(), so it
		    // may be closed only when no other entry still holds the same instance; otherwise this
		    // entry just drops its reference.
		    for (q = list; q != null; q = q.next) {
			if (q == de) {
			    // skip the entry itself
			} else {
			    if (q.out == de.out) {
				de.out = null;
				break;
			    }
			}
		    }
		    if (de.out != null) {
			// The stdout and stderr writers wrap the process streams, and closing them would close
			// System.out or System.err for the whole program.
			if (!de.destination.equals("stdout") &&
			    !de.destination.equals("stderr")) {
				de.out.close();
			    }
			    de.out = null;
		    }
		    if (prev == null) {
			list = next;
			de = null;
		    } else {
			prev.next = next;
			// Stepping de back to prev makes the "prev = de" below keep pointing at the last node
			// still linked, so the next unlink splices from the right node; at the head, de = null
			// leaves prev null.
			de = prev;
		    }
		}
	    }
	    prev = de;
	}
	// isOn follows the list so callers can skip out() once nothing is defined.
	if (list == null) isOn = false;
    }

} // End of CppDebug.removeClass().

/**
 * This method removes a specific debugging entry from the list.
 *
 * @param removeDe the debugging entry to be removed.
 */
public static void removeEntry(DebugEntry removeDe) {
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    synchronized (lockobj) {
        for (DebugEntry de = list; de != null; de = next) {
            next = de.next;

            // Stops after the first matching entry.
            if (de.equals(removeDe)) {
                for (q = list; q != null; q = q.next) {
                    if (q == de) {
                                // skip the entry itself
                    } else {
                        if (q.out == de.out) {
                            de.out = null;
                            break;
                        }
                    }
                }

                if (de.out != null) {
                    if (!de.destination.equals("stdout") &&
                       !de.destination.equals("stderr")) {
                            de.out.close();
                    }
                    de.out = null;
                }
                if (prev == null) {
                    list = next;
                    de = null;
                    break;
                } else {
                    prev.next = next;
                    de = prev;
                    break;
                }
            }
            prev = de;
        }
        if (list == null) isOn = false;
    }
} // End of CppDebug.removeEntry().

/**
 * This method removes debugging messages based on the file name.
 *
 * @param filename the name of the file for which debugging should be removed.
 * @param level the bit mask specifying which levels should be removed
 *	from the class.  If specified and the entry has other levels,
 *	then only that level will be deleted from the entry,
 *	otherwise if no level bits remain then the entry will be
 *	removed.
 */
protected static void removeFile(String filename, int level) {
    Class		type = null;
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = next) {
	    next = de.next;

	    // A null filename matches every entry.
	    if ( filename == null ||
		 (de.filename != null && de.filename.equals(filename)) ) {
		de.level &= ~level;
		if ((de.level & DebugControl.LEVEL_MASK) == 0) {
		    for (q = list; q != null; q = q.next) {
			if (q == de) {
			    // skip the entry itself
			} else {
			    if (q.out == de.out) {
				de.out = null;
				break;
			    }
			}
		    }
		    if (de.out != null) {
			if (!de.destination.equals("stdout") &&
			    !de.destination.equals("stderr")) {
				de.out.close();
			    }
			    de.out = null;
		    }
		    if (prev == null) {
			list = next;
			de = null;
		    } else {
			prev.next = next;
			de = prev;
		    }
		}
	    }
	    prev = de;
	}
	if (list == null) isOn = false;
    }

} // End of CppDebug.removeFile().


/**
 * This method removes debugging messages based on the object identifier.
 *
 * @param obj the object (endpoint, String, etc) for which debugging should
 *	be removed.
 * @param level the bit mask specifying which levels should be removed
 *	from the class.  If specified and the entry has other levels,
 *	then only that level will be deleted from the entry,
 *	otherwise if no level bits remain then the entry will be
 *	removed.
 */
public static void removeObject(Object obj, int level) {
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = next) {
	    next = de.next;

	    // A null obj matches every entry; otherwise the match is by identity, not equals.
	    if (obj == null || obj == de.object) {
		de.level &= ~level;
		if ((de.level & DebugControl.LEVEL_MASK) == 0) {
		    for (q = list; q != null; q = q.next) {
			if (q == de) {
			    // skip the entry itself
			} else {
			    if (q.out == de.out) {
				de.out = null;
				break;
			    }
			}
		    }
		    if (de.out != null) {
			if (!de.destination.equals("stdout") &&
			    !de.destination.equals("stderr")) {
				de.out.close();
			    }
			    de.out = null;
		    }
		    if (prev == null) {
			list = next;
			de = null;
		    } else {
			prev.next = next;
			de = prev;
		    }
		}
	    }
	    prev = de;
	}
	if (list == null) isOn = false;
    }

} // End of CppDebug.removeObject().


/**
 * This method removes debugging messages based on the package name.
 *
 * @param pkg the name of the package for which debugging should be removed.
 * @param level the bit mask specifying which levels should be removed
 *	from the class.  If specified and the entry has other levels,
 *	then only that level will be deleted from the entry,
 *	otherwise if no level bits remain then the entry will be
 *	removed.
 */
public static void removePackage(String pkg, int level) {
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    // null becomes "", and every non-null name starts with "", so all entries carrying a name are
    // hit. Entries with a null name (resolved classes or "all") are never matched here.
    if (pkg == null) pkg = "";

    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = next) {
	    next = de.next;

	    if ( pkg == null ||
		 (de.name != null && de.name.startsWith(pkg)) ) {
		de.level &= ~level;
		if ((de.level & DebugControl.LEVEL_MASK) == 0) {
		    for (q = list; q != null; q = q.next) {
			if (q == de) {
			    // skip the entry itself
			} else {
			    if (q.out == de.out) {
				de.out = null;
				break;
			    }
			}
		    }
		    if (de.out != null) {
			if (!de.destination.equals("stdout") &&
			    !de.destination.equals("stderr")) {
				de.out.close();
			    }
			    de.out = null;
		    }
		    if (prev == null) {
			list = next;
			de = null;
		    } else {
			prev.next = next;
			de = prev;
		    }
		}
	    }
	    prev = de;
	}
	if (list == null) isOn = false;
    }

} // End of CppDebug.removePackage().


/**
 * This method removes debugging messages based on thread name.
 *
 * @param thread the name of the thread for which debugging should be removed.
 * @param level the bit mask specifying which levels should be removed
 *	from the class.  If specified and the entry has other levels,
 *	then only that level will be deleted from the entry,
 *	otherwise if no level bits remain then the entry will be
 *	removed.
 */
public static void removeThread(String thread, int level) {
    DebugEntry		prev = null;
    DebugEntry		next = null;
    DebugEntry		q = null;

    synchronized (lockobj) {
	for (DebugEntry de = list; de != null; de = next) {
	    next = de.next;

	    // A null thread matches every entry.
	    if ( thread == null ||
		 (de.thread != null && de.thread.equals(thread)) ) {
		de.level &= ~level;
		if ((de.level & DebugControl.LEVEL_MASK) == 0) {
		    for (q = list; q != null; q = q.next) {
			if (q == de) {
			    // skip the entry itself
			} else {
			    if (q.out == de.out) {
				de.out = null;
				break;
			    }
			}
		    }
		    if (de.out != null) {
			if (!de.destination.equals("stdout") &&
			    !de.destination.equals("stderr")) {
				de.out.close();
			    }
			    de.out = null;
		    }
		    if (prev == null) {
			list = next;
			de = null;
		    } else {
			prev.next = next;
			de = prev;
		    }
		}
	    }
	    prev = de;
	}
	if (list == null) isOn = false;
    }

} // End of CppDebug.removeThread().


/**
 * This method writes the current definitions to a file.
 *
 * @param filename the file to which the defintions should be written.
 */
public static void writeToFile(String filename) {
    PrintWriter		pw = null;
    String		defs;

    if (filename == null) {
	System.err.println("Can't open null file.");
	return;
    }
    try {
	// FileWriter without append replaces any existing contents of the file.
	pw = new PrintWriter(new FileWriter(filename));
    }
    catch (Exception e) {
	System.err.println("Can't open file " + filename + ".");
	return;
    }

    // dump() yields text that args() and readFromFile() can read back.
    defs = dump();
    pw.print(defs);
    pw.close();

    return;

} // End of CppDebug.writeToFile().

// Static initializer, loads the initial definitions from the properties
// setting, either directly or from the file it names.
static {
    String initialDebug;

    // Check first for properties setting.
    try {
	// Without permission to read the property, debugging starts empty.
	initialDebug = ESMCProperties.getProperty(
	    "com.sun.esmc.debug");
    } catch (SecurityException e) { initialDebug = null; }
    if (initialDebug != null) {
	// A value containing "=" is parsed as definitions; otherwise it is taken as the name of a file
	// of definitions.
	if (initialDebug.indexOf('=') >= 0) args(initialDebug);
	else readFromFile(initialDebug);
    }
} // End of CppDebug static init.

} // End of class CppDebug.
