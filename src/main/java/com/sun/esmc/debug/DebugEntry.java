package com.sun.esmc.debug;

import java.io.PrintWriter;

/**
 * Debug rules entry structure.
 */
public class DebugEntry {
    /**
     * Object to debug.
     */
    public Object object;
    /**
     * Filename to debug.
     */
    public String filename;
    /**
     * Minimum line number to debug.
     */
    public int minline;
    /**
     * Maximum line number to debug.
     */
    public int maxline;
    /**
     * Class to debug.
     */
    public Class type;
    /**
     * Name of the package to debug.
     */
    public String name;
    /**
     * Thread to debug.
     */
    public String thread;
    /**
     * Bit mask that defines what kind of debug of messages will be processed.
     */
    public int level;
    /**
     * Destination for the debug message.  The <CODE>String</CODE> can be a filename.
     */
    public String destination;
    /**
     * Output stream for the debug message.
     */
    public PrintWriter out;
    /**
     * Next entry in linked list.
     */
    public DebugEntry next;

    /**
     * Create a debug rule entry with all fields set.
     */
    public DebugEntry(Object object, String filename, int minline, int maxline,
            Class type, String name, String thread, int level,
            String destination, PrintWriter out) {
        this.object = object;
        this.filename = filename;
        this.minline = minline;
        this.maxline = maxline;
        this.type = type;
        this.name = name;
        this.thread = thread;
        this.level = level;
        this.destination = destination;
        this.out = out;
        // A new entry is always unlinked. Whoever owns the list sets next.
        this.next = null;
    }

    /**
     * Dump specification for a Debug rule.
     */
    public String toDumpString() {
        // Only set fields are printed; null references and a negative minline count as unset.
        // Example: file "Foo.java", lines 10 to 20, level 0x05 and dest "stderr" give
        // "file=Foo.java,line=10-20,level=system|class,dest=stderr;".
        StringBuffer out = new StringBuffer(256);
        /* Print out every field that is set. */
        boolean others = false;
        if (object != null) {
            // The object is shown by its hash code, so the dump does not depend on the object's
            // own toString.
            out.append("object=0x" + Integer.toHexString(object.hashCode()) + ",");
        }
        if (filename != null) {
            out.append("file=" + this.filename + ",");
        }
        // minline alone decides whether the range is printed.
        if (minline >= 0) {
            out.append("line=" + this.minline + "-" + this.maxline + ",");
        }
        if (type != null && name == null) {
            out.append("class=" + this.type.getName() + ",");
        }
        if (name != null) {
            out.append("package=" + this.name + ",");
        }
        if (thread != null) {
            out.append("thread=" + this.thread + ",");
        }
	// Bits above LEVEL_ALL are ignored. With all seven bits set it prints "all"; with none set it
	// prints no level field.
	if ((this.level & DebugControl.LEVEL_ALL) == DebugControl.LEVEL_ALL) {
            out.append("level=all,");
	} else if ((this.level & DebugControl.LEVEL_ALL) != 0) {
            out.append("level=");
            // others records whether a '|' separator is needed before the next name.
            others = false;
            if ((this.level & DebugControl.SYSTEM) != 0) {
                out.append("system");
                others = true;
            }
            if ((this.level & DebugControl.API) != 0) {
                if (others) out.append('|');
                out.append("package");
                others = true;
            }
            if ((this.level & DebugControl.CLASS) != 0) {
                if (others) out.append('|');
                out.append("class");
                others = true;
            }
            if ((this.level & DebugControl.METHOD) != 0) {
                if (others) out.append('|');
                out.append("method");
                others = true;
            }
            if ((this.level & DebugControl.STEP) != 0) {
                if (others) out.append('|');
                out.append("step");
                others = true;
            }
            if ((this.level & DebugControl.LOOP) != 0) {
                if (others) out.append('|');
                out.append("loop");
                others = true;
            }
            if ((this.level & DebugControl.VALUE) != 0) {
                if (others) out.append('|');
                out.append("value");
                others = true;
            }
            out.append(',');
	}
        // The destination is always printed, as "dest=null" when unset.
        out.append("dest=" + this.destination + ";");
        out.append('\n');
        return out.toString();
    }

    /**
     * Get debug rule in a printable string.
     */
    public String toString() {
        // Unlike toDumpString, this lists fields whether they are set or not, printing "null" for
        // unset references.
        return new StringBuffer().append("DebugEntry\n{\n")
            .append("\tobject = ").append(object != null ? String.valueOf(object.hashCode()) : "null").append(",\n")
            .append("\tfilename = ").append(filename != null ? filename : "null").append(",\n")
            .append("\tminline = ").append(minline).append(",\n")
            .append("\tmaxline = ").append(maxline).append(",\n")
            .append("\ttype = ").append(type != null ? type.getName() : "null").append(",\n")
            .append("\tname = ").append(name != null ? name : "null").append(",\n")
            .append("\tlevel = ").append(level).append(",\n")
            .append("\tdestination = ").append(destination).append("\n")
            .append("}\n")
            .toString();
    }
}
