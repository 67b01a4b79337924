/*
 * Checks that JarToolSimulator.archive stores each name/value pair's file or folder under the
 * pair's name, recursing into folders, and skips a path that does not exist. entry is public so
 * TarToolSimulatorTest builds its pairs the same way.
 */
package com.sun.esmc.util.jar;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarToolSimulatorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The name is the path inside the archive, and the value is the path on disk.
     */
    public static NameValue entry(final String name, final String value) {
        return new NameValue() {
            public String getName() { return name; }
            public String getValue() { return value; }
        };
    }

    @Test
    public void archivesFilesAndFoldersUnderTheirNames() throws Exception {
        File dir = tmp.newFolder("in");
        new File(dir, "sub").mkdir();
        FileWriter w = new FileWriter(new File(dir, "sub/x.txt"));
        w.write("x");
        w.close();
        File jar = new File(tmp.getRoot(), "out.jar");
        Vector files = new Vector();
        files.addElement(entry("data", dir.getPath()));
        files.addElement(entry("one.txt", new File(dir, "sub/x.txt").getPath()));
        // A missing path must not make archive throw; "gone" simply has no entry.
        files.addElement(entry("gone", new File(dir, "missing").getPath()));
        new JarToolSimulator().archive(jar.getPath(), files);

        TreeSet names = new TreeSet();
        JarFile jf = new JarFile(jar);
        // A TreeSet sorts the names so the check does not depend on the order of the entries.
        for (Enumeration e = jf.entries(); e.hasMoreElements();) names.add(e.nextElement().toString());
        jf.close();
        // Folders appear as entries with a trailing slash, and a single file keeps its given name,
        // not its disk name.
        assertEquals("[data/, data/sub/, data/sub/x.txt, one.txt]", names.toString());
    }
}
