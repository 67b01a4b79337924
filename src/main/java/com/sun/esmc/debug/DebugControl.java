package com.sun.esmc.debug;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Application interface to the debug system.
 */
public class DebugControl {
    /*
     * This class is not instantiable.
     */
    private DebugControl() {}

    /**
     * Initialize the debug system.
     * @param defs definitions
     */
    public static void args(String defs) {
        // defs is passed to CppDebug without being parsed here.
        CppDebug.args(defs);
    }

    /**
     * Turn off debug for a class.
     * @param clss name of the class
     * @param level the level of the debug output to be turned off
     */
    public static void classOff(String clss, int level) {
        CppDebug.removeClass(clss, level);
    }

    /**
     * Turn on debug for a class.
     * @param clss name of the class
     * @param level the level of the debug output to be turned on
     * @param dest the destination
     */
    public static void classOn(String clss, int level, String dest) {
        // classOn and packageOn fill the same name slot, so at this layer a class rule and a
        // package rule are built identically.
        on(null, null, -1, -1, clss, null, level, dest);
    }

    /**
     * Get the PrintWriter for a destination.
     * @param dest the destination
     */
    private static PrintWriter destination(String dest) {
        // Null, "stderr", and any file that cannot be opened all fall back to an auto-flushing
        // stderr writer, so this never returns null.
        if (dest == null) {
            return new PrintWriter(System.err, true);
        }
        if (dest.equals("stderr")) {
            return new PrintWriter(System.err, true);
        } else if (dest.equals("stdout")) {
            return new PrintWriter(System.out, true);
        } 
        try {
            // Any other value is taken as a filename. FileOutputStream without the append flag
            // truncates an existing file.
            return new PrintWriter(new FileOutputStream(dest),
                                            true);
        } catch (Exception e) {
            return new PrintWriter(System.err, true);
        }
    }

    /**
     * Dump the debug table.
     * @return the debug table formatted in a String.
     */
    public static String dump() {
        return CppDebug.dump();
    }

    /**
     * Turn off debug for a file.
     * @param filename name of the file
     * @param level the level of the debug output to be turned off
     */
    public static void fileOff(String filename, int level) {
        CppDebug.removeFile(filename, level);
    }

    /**
     * Turn on debug for a file.
     * @param filename name of the file
     * @param minline minimum line number to debug
     * @param maxline maximum line number to debug
     * @param level the level of the debug output to be turned on
     * @param dest the destination
     */
    public static void fileOn(String filename, int minline, int maxline, 
            int level, String dest) {
        // minline and maxline are passed unchecked. A minline of -1 leaves the rule without a line
        // range, and toDumpString then omits the line field.
        on(null, filename, minline, maxline, null, null, level, dest);
    }

    /**
     * Set the Format flags.  These flags determine the formating of the
     * debug output.
     *@param flags flags that tell which fields should appear in the debug
     *output.  Flags should be one or more of the following;
     *
     *<ul>
     *<li>{@link #FORMAT_PID}
     *<li>{@link #FORMAT_THREAD}
     *<li>{@link #FORMAT_DATE}
     *<li>{@link #FORMAT_TIME}
     *<li>{@link #FORMAT_FILE}
     *<li>{@link #FORMAT_LINE}
     *<li>{@link #FORMAT_CLASS}
     *<li>{@link #FORMAT_METHOD}
     *<li>{@link #FORMAT_OBJECT}
     *<li>{@link #FORMAT_ALL}
     *</ul>
     */
    public static void format(int flags) {
        // Written straight into CppDebug.format with no masking, so every bit given is kept.
        CppDebug.format = flags;
    }

    /**
     * Get the list of current debugging rules.
     * @return list of current debugging rules
     */
    public static DebugEntry getCurrentDebugEntrys() {
        // Returns the head entry itself, not a copy. Follow next for the remaining rules.
        return CppDebug.list;
    }

    /**
     * Get the indexed debugging rule.
     * @param index index of the debug rule in the rule table.
     * @return the requested debugging rule
     */
    public static DebugEntry getDebugEntry(int index) {
        // The result may be null, and DebugPane.valueChanged checks for that before using it.
        return CppDebug.getDebugEntry(index);
    }

    /**
     * Get the Format flags.
     *@return the format flags
     */
    public static int getFormat() {
        return CppDebug.format;
    }

    /**
     * Turn off debug for a object.
     * @param object the object
     * @param level the level of the debug output to be turned off
     */
    public static void objectOff(Object object, int level) {
        CppDebug.removeObject(object, level);
    }

    /**
     * Turn on debug for an object.
     * @param object the object
     * @param level the level of the debug output to be turned on
     * @param dest the destination
     */
    public static void objectOn(Object object, int level, String dest) {
        // Only this helper passes an object. The DebugPane Apply path always passes null, so
        // object rules can only be created from code.
        on(object, null, -1, -1, null, null, level, dest);
    }

    /**
     * Remove all debug rules.
     */
    public static void off() {
        CppDebug.off();
    }

    /**
     * Set up rules for debugging.
     * @param object object to debug
     * @param filename filename to debug
     * @param minline minimum line to debug
     * @param maxline maximum line to debug
     * @param name package or class to debug
     * @param thread thread to debug
     * @param level level of debug output
     * @param dest destination for the debug output
     * @return the resulting debug rule
     */
    public static DebugEntry on(Object object, String filename, 
        int minline, int maxline, String name, String thread,
        int level, String dest) {
        // This is the common path for every xxxOn helper. Each helper passes null or -1 for the
        // fields it leaves unconstrained.
        return CppDebug.add(object, filename, minline, maxline, name, thread,
            level, dest);
    }

    /**
     * Turn off debug for a package.
     * @param name name of the package
     * @param level the level of the debug output to be turned off
     */
    public static void packageOff(String name, int level) {
        CppDebug.removePackage(name, level);
    }

    /**
     * Turn on debug for a package.
     * @param name name of the package
     * @param level the level of the debug output to be turned on
     * @param dest the destination
     */
    public static void packageOn(String name, int level, String dest) {
        on(null, null, -1, -1, name, null, level, dest);
    }

    /**
     * Read the debug table from a file.
     * @param filename the name of the file from which the debug table
     * should be set.
     */
    public static void readFromFile(String filename) {
        CppDebug.readFromFile(filename);
    }

    /**
     * Remove a rule entry
     * @param de Debug entry to be removed
     */
    public static void removeEntry(DebugEntry de) {
        CppDebug.removeEntry(de);
    }

    /**
     * Turn off debug for a thread.
     * @param thread name of the thread
     * @param level the level of the debug output to be turned off
     */
    public static void threadOff(String thread, int level) {
        CppDebug.removeThread(thread, level);
    }

    /**
     * Turn on debug for a thread.
     * @param thread name of the thread
     * @param level the level of the debug output to be turned on
     * @param dest the destination
     */
    public static void threadOn(String thread, int level, String dest) {
        // Threads are identified by name string, not by a Thread reference.
        on(null, null, -1, -1, null, thread, level, dest);
    }

    /**
     * Print the debug table to a file.
     * @param filename the name of the file to which the debug table
     * should be printed.
     */
    public static void writeToFile(String filename) {
        CppDebug.writeToFile(filename);
    }

    /**
     * Bit mask for level declarations
     */
    public static final int LEVEL_MASK = 0x7f;

    /**
     * System debugging 
     */
    public static final int SYSTEM = 0x01;
    /**
     * API Debugging
     */
    public static final int API = 0x02;
    /**
     * API Debugging
     */
    public static final int PACKAGE = API;
 
    /**
     * Class debugging
     */
    public static final int CLASS = 0x04;
    /**
     * Method Debugging
     */
    public static final int FUNCTION = 0x08;
    /**
     * Method Debugging
     */
    public static final int METHOD = FUNCTION;
    /**
     * Step-by-Step Debugging
     */
    public static final int STEP = 0x10;
    /**
     * Loops Debugging
     */
    public static final int LOOP = 0x20;
    /**
     * Value Debugging
     */
    public static final int VALUE = 0x40;
    /**
     * All Debugging
     */
    public static final int LEVEL_ALL = 0x7f;

    /**
     * To print the PID.
     */
    public static final int FORMAT_PID = 0x01;

    /**
     * To print the thread name.
     */
    public static final int FORMAT_THREAD = 0x02;

    /**
     * To print the date.
     */
    public static final int FORMAT_DATE = 0x04;

    /**
     * To print the time
     */
    public static final int FORMAT_TIME = 0x08;

    /**
     * To print the filename.
     */
    public static final int FORMAT_FILE = 0x10;

    /**
     * To print the line number.
     */
    public static final int FORMAT_LINE = 0x20;

    /**
     * To print the class name.
     */
    public static final int FORMAT_CLASS = 0x40;

    /**
     * To print the method name.
     */
    public static final int FORMAT_METHOD = 0x80;

    /**
     * To print the method name.
     */
    public static final int FORMAT_FUNCTION = FORMAT_METHOD;

    /**
     * To print the object
     */
    public static final int FORMAT_OBJECT = 0x100;

    /**
     * Mask for all the format flags;
     */
    public static final int FORMAT_ALL = 0x17e;

    /**
     * Mask for all the format flags;
     */
    public static final int FORMAT_MASK = 0x17e;

    /**
     * Maximum number of debug entries.
     */
    public static final int MAX_DEBUG_ENTRIES = 64;
}
