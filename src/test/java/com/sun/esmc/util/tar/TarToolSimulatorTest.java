/*
 * Checks TarToolSimulator by running it in a child JVM through this class's main, with src as the
 * working directory, and then listing the archive with the system tar command. A second run whose
 * output path lies in a folder that does not exist must exit with status 1.
 */
package com.sun.esmc.util.tar;

import static org.junit.Assert.*;

import com.sun.esmc.util.jar.JarToolSimulatorTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarToolSimulatorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Archives args[1] as "data" and args[2] as "one.txt" into the tar file args[0]. */
    public static void main(final String[] args) throws Exception {
        // The same two pairs as in JarToolSimulatorTest, built with its entry helper.
        Vector files = new Vector();
        files.addElement(JarToolSimulatorTest.entry("data", args[1]));
        files.addElement(JarToolSimulatorTest.entry("one.txt", args[2]));
        new TarToolSimulator().archive(args[0], files);
    }

    @Test
    public void archivesThroughTheBinScripts() throws Exception {
        File dir = tmp.newFolder("in");
        new File(dir, "sub").mkdir();
        FileWriter w = new FileWriter(new File(dir, "sub/x.txt"));
        w.write("x");
        w.close();
        File tar = new File(tmp.getRoot(), "out.tar");
        // ../bin/ is the project's bin folder when run one level below the project root
        Process p = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            TarToolSimulatorTest.class.getName(), tar.getPath(), dir.getPath(), new File(dir, "sub/x.txt").getPath() })
            .directory(new File("src")).inheritIO().start();
        assertEquals(0, p.waitFor());

        // tar -tf prints one archived name per line.
        p = new ProcessBuilder(new String[] { "tar", "-tf", tar.getPath() }).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        TreeSet names = new TreeSet();
        for (String l = r.readLine(); l != null; l = r.readLine()) names.add(l);
        assertEquals(0, p.waitFor());
        // Unlike the jar, every name carries a "./" prefix, and the root "./" is listed too.
        assertEquals("[./, ./data/, ./data/sub/, ./data/sub/x.txt, ./one.txt]", names.toString());

        p = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            TarToolSimulatorTest.class.getName(), new File(tmp.getRoot(), "none/out.tar").getPath(), dir.getPath(), tar.getPath() })
            .directory(new File("src")).redirectErrorStream(true).start();
        // The merged output is drained before waitFor so the child cannot block on a full pipe.
        p.getInputStream().readAllBytes();
        // An exception thrown out of main ends the JVM with status 1.
        assertEquals(1, p.waitFor());
    }
}
