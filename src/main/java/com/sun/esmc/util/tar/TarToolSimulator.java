/*
 * Builds a tar file by copying each NameValue source into a fresh temporary directory under
 * java.io.tmpdir, at the relative path given by its name. It then runs an external build_tarfile
 * script on that directory through ExecProxy. archive must create the container first, copy every
 * pair into it, then build the archive and delete the container.
 */
package com.sun.esmc.util.tar;

import com.sun.esmc.util.ExecProxy;
import com.sun.esmc.util.jar.NameValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class TarToolSimulator {

    public static boolean debug = System.getProperty("com.sun.esmc.debug") != null ? true : false;
    private static final String TMP_DIR_NAME = "srsbuild-";
    private static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));
    private static final int BUFFER_SIZE = 512; // 512 bytes buffer size
    /**
     * Container used by the latest archive call; each call replaces it.
     */
    private File containerDir;

    public void archive(String archiveFilename, Vector files) throws IOException, FileNotFoundException {
        // Copy all files into a tmp directory to be tarred

        if (debug) {
            System.err.println("archive: " + archiveFilename + ", " + files);
        }

        containerDir = createContainerDir();
        String containerDirPath = containerDir.getAbsolutePath();
        if (!containerDirPath.endsWith(File.separator)) {
            containerDirPath += File.separator;
        }

        Enumeration enumeration = files.elements();
        while (enumeration.hasMoreElements()) {
            NameValue nv = (NameValue) enumeration.nextElement();
            String name = nv.getName();
            String value = nv.getValue();
            String newName = containerDirPath + name;
            moveToContainerDir(newName, value);
        }
        try {
            File f = new File(archiveFilename);
            String cmd = "../bin/build_tarfile " + f.getAbsolutePath() + " " + containerDirPath;
            int status = new ExecProxy().exec(cmd);
            // The container is deleted before the status is checked, so it is removed whether or
            // not the build succeeded.
            new ExecProxy().exec("rm -rf " + containerDirPath);
            if (status != 0) {
                throw new IOException("Unable to build tar file: " + f.getAbsolutePath());
            }
        } catch (InterruptedException e) {
            // An interrupted wait becomes an IOException that carries only the original message.
            throw new IOException(e.getMessage());
        }
    }

    private static File createContainerDir() throws IOException {
        // Create a container directory for holding the files to be tarred.
        File newDir;
        // Retries with a new timestamp suffix until no file of that name exists in the temporary
        // directory.
        do {
            String dirSuffix = String.valueOf(System.currentTimeMillis());
            String dirName = TMP_DIR_NAME + dirSuffix;
            newDir = new File(TMP_DIR, dirName);
        } while (newDir.exists());

        if (!newDir.mkdirs()) {
            throw new IOException("Unable to create directory: " + newDir.getAbsolutePath());
        }

        return newDir;
    }

    private void moveToContainerDir(String destination, String source) throws IOException {

        File sourceFile = new File(source);
        // A source path that does not exist is skipped without an error, so the tar simply lacks
        // that entry.
        if (sourceFile.exists()) {
            File destFile = new File(destination);
            File parentDir = destFile.getParentFile();
            // Creates the parent of the destination, so a name like conf/app.xml gets its conf
            // directory before the copy script runs.
            parentDir.mkdirs();

            try {
                new ExecProxy().exec("../bin/cpdir " + source + " " + destination);
            } catch (InterruptedException e) {
                throw new IOException(e.getMessage());
            }

        }
    }
}
