/*
 * Builds a JAR file from a list of NameValue pairs: each name becomes an entry name inside the
 * archive, and each value is a filesystem path to read from. The public archive opens the output
 * stream and hands every pair to the private archive. That method recurses into directories or
 * copies plain files; paths that are neither are reported on standard error and skipped. Entry
 * names already written are tracked in alreadyArchived, so a duplicate name is written once.
 */
package com.sun.esmc.util.jar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class JarToolSimulator {

    private static boolean debug = System.getProperty("com.sun.esmc.debug") != null ? true : false;
    private static final int BUFFER_SIZE = 512; // 512 bytes buffer size
    /**
     * Entry names written so far; it is never cleared, so reusing one instance for a second
     * archive skips names seen in earlier calls.
     */
    private Vector alreadyArchived = new Vector();

    public void archive(String archiveFilename, Vector files) throws IOException, FileNotFoundException {

        if (debug) {
            System.err.println("archive: " + archiveFilename + ", " + files);
        }
        FileOutputStream fos = new FileOutputStream(archiveFilename);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        JarOutputStream jos = new JarOutputStream(bos);

        try {
            Enumeration enumeration = files.elements();
            while (enumeration.hasMoreElements()) {
                NameValue nv = (NameValue) enumeration.nextElement();
                String name = nv.getName();
                String value = nv.getValue();
                archive(jos, name, value);
            }

            // finish writes the remaining archive data, and the close in the finally block
            // releases the file even when an entry throws.
            jos.finish();
        } finally {
            jos.close();
        }
    }

    private void archive(JarOutputStream jos, String entryName, String location) throws IOException,
            FileNotFoundException {

        if (debug) {
            System.err.println("archive: " + entryName + ", " + location);
        }
        File f = new File(location);
        if (f.isDirectory()) {
            archiveDirectory(jos, entryName, f);
        } else if (f.isFile()) {
            archiveRegularFile(jos, entryName, f);
        } else {
            System.err.println("File with location \"" + location + "\"doesnt exist.");
        }
    }

    private void archiveDirectory(JarOutputStream jos, String entryName, File dirFile) throws IOException,
            FileNotFoundException {


        if (debug) {
            System.err.println("archiveDirectory: " + jos + ", " + entryName + ", " + dirFile);
        }
        String dirEntryName = entryName;
        // Directory entries need a trailing separator; for entryName lib with separator / this
        // gives lib/, and its children are then named lib/a.txt and so on.
        if (!dirEntryName.endsWith(File.separator)) {
            dirEntryName += File.separator;
        }

        // Create dir. entry inside Jar.
        if (!alreadyArchived.contains(dirEntryName)) {
            JarEntry jarEntry = new JarEntry(dirEntryName);
            jos.putNextEntry(jarEntry);
            jos.closeEntry();
            alreadyArchived.addElement(dirEntryName);
        }

        File files[] = dirFile.listFiles();
        int noOfFiles = files.length;
        for (int i = 0; i < noOfFiles; i++) {
            if (debug) {
                System.err.println(files[i].getName());
            }
            String newEntryName = dirEntryName + files[i].getName();
            String newLocation = files[i].getAbsolutePath();
            archive(jos, newEntryName, newLocation);
        }
    }

    private void archiveRegularFile(JarOutputStream jos, String entryName, File regFile) throws IOException,
            FileNotFoundException {
        if (debug) {
            System.err.println("archiveRegularFile: " + jos + ", " + entryName + ", " + regFile);
        }
        // A repeated entry name is dropped silently, so the first pair that names it wins.
        if (alreadyArchived.contains(entryName)) {
            return;
        }

        // The name is recorded before the content is written, so a failure after this point still
        // leaves it marked as archived.
        alreadyArchived.addElement(entryName);

        JarEntry jarEntry = new JarEntry(entryName);
        jos.putNextEntry(jarEntry);

        FileInputStream fin = new FileInputStream(regFile);
        BufferedInputStream bin = new BufferedInputStream(fin);
        byte[] buf = new byte[JarToolSimulator.BUFFER_SIZE];
        int bytesRead;

        // Copies in 512-byte chunks until read returns -1 at end of file; closeEntry must follow
        // before the next putNextEntry.
        while ((bytesRead = bin.read(buf)) != -1) {
            jos.write(buf, 0, bytesRead);
        }
        jos.closeEntry();
        bin.close();
    }
}
