/*
 * Writes lines to a file opened for appending and rotates the file once it grows past a size
 * limit. Before each println the file's length is compared with the limit. When it is over,
 * redirectOutput renames the live file to name.1, with move shifting older copies up to name.4,
 * then reopens an empty file under the original name. Errors are printed to standard error instead
 * of being thrown.
 */
package com.sun.esmc.debug;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 *  To make output files circular.
 */
public class CircularPrintWriter extends PrintWriter {
    /**
     * Default limit in bytes, used when the constructor is given a max of zero or less.
     */
    private static final long MAX_FILE_LENGTH = 20000000;
    private static final int MAX_NO_OF_FILES = 4;

    protected File file;
    protected long maxFileLength = MAX_FILE_LENGTH;

    public CircularPrintWriter(String filename, boolean autoFlush, 
            long max) throws IOException {
        super(new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(filename, true))), autoFlush);
        this.file = new File(filename);
        if (max > 0) {
            maxFileLength = max;
        }
    }

    /**
     * Move filename and/or old files.
     */
    private void move (String commonPrefix, String oldFilename, 
            String newFilename) throws IOException {
        if (new File(newFilename).exists() == true) { 
            int count = Integer.parseInt(newFilename.substring(
                newFilename.lastIndexOf(".")+1));
            // At name.4 the oldest copy is deleted rather than shifted, so the name.3 copy can
            // take its place.
            if (count >= MAX_NO_OF_FILES) {
                boolean deleted = new File(newFilename).delete();
                    if (!deleted) {
                        System.err.println("Unable to delete file \"" +
                            newFilename + "\"");
                    }
            } else {
                // Recursing first frees the target slot. Example with name.1 and name.2 present:
                // name.2 moves to name.3, then name.1 to name.2, then the live file to name.1.
                move(commonPrefix, newFilename, commonPrefix+"."+(++count));
            }
        }
        boolean moved = new File(oldFilename).renameTo(new File(newFilename));
        if (!moved) {
            throw new IOException("Unable to move \"" + oldFilename +
                "\" to \"" + newFilename + "\"");
        }
    }

    /**
     *  Override {@link java.io.PrintWriter#println(String)}.
     */
    public void println(String x) {
        synchronized(super.lock) {
            try {
                // File.length gives the size on disk, so text still held in the buffer is not
                // counted.
                if (file.length() > maxFileLength) {
                    redirectOutput();
                }
                super.println(x);
            } catch (SecurityException e) {
                System.err.println("Warning: Security exception: " + 
                    e.getMessage());
            } catch (Exception e) {
                System.err.println("Warning: Exception: " + 
                    e.getMessage());
            }
        }
    }

    /**
     *  Redirect output to a new file where old name is preferred.
     */
    private void redirectOutput () {
        synchronized (super.out) {
            String oldFilename = file.getAbsolutePath();
            String newFilename= oldFilename+".1";
            // Move file name or old files
            try {
                move(oldFilename, oldFilename, newFilename);
            } catch (IOException e) {
                System.err.println(e.getMessage());
                // On failure, output stays on the current file and the next println tries again.
                return;
            }
            // Redirect
            file = new File(oldFilename);
            try {
                Writer old = super.out;
                // Opened without append, so the new file starts empty.
                super.out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file)));
                // Closing flushes what the old writer still holds into the moved file.
                old.close();
            } catch (FileNotFoundException e) {
                System.err.println("ERROR: " + e.getMessage());
            } catch (IOException e) {
                System.err.println("ERROR: " + e.getMessage());
            }
        }
    }
}
