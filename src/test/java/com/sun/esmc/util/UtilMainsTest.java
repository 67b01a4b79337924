/*
 * Runs the main methods of several util classes in process by reflection and checks the text they
 * print to System.out. Global state that a main reads, such as the default locale or System.in, is
 * swapped in just for the call and restored in a finally block. The HttpPoster check records the
 * request on a JDK HttpServer bound to a free loopback port.
 */
package com.sun.esmc.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilMainsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a main the way the java launcher finds it: public and static. */
    public static String run(String cls, String[] args) throws Exception {
        // getMethod only finds public methods, so a non-public main fails here as it would for the
        // launcher.
        Method main = Class.forName(cls).getMethod("main", new Class[] { String[].class });
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The capture stream auto-flushes, and System.out is restored in finally even when main
        // throws.
        System.setOut(new PrintStream(buf, true));
        try {
            main.invoke(null, new Object[] { args });
        } finally {
            System.setOut(out);
        }
        // Carriage returns are stripped so the expected strings, written with \n only, also match
        // on platforms whose line separator is \r\n.
        return buf.toString().replaceAll("\r", "");
    }

    @Test
    public void cryptEncodePropertiesAndStackTraceMains() throws Exception {
        String out = run("com.sun.esmc.util.Crypt", new String[] { "secret" });
        // MD5("secret") byte for byte, whatever the default charset
        assertTrue(out, out.indexOf("Input: secret\nOutput: %5E%BE%22%94%EC%D0%E0%F0%8E%ABv%90%D2%A6%EEi\n") > 0);

        // The encoded form is computed here rather than written out, so the test only checks that
        // main prints input, encoding and decoding around " | ".
        String encoded = Encode.encode("p@ss word");
        out = run("com.sun.esmc.util.Encode", new String[] { "p@ss word", encoded });
        assertTrue(out, out.startsWith("p@ss word | " + encoded + " | p@ss word\n"));
        assertTrue(out, out.endsWith("Decode: p@ss word\n"));

        out = run("com.sun.esmc.util.SystemProperties", new String[] { "java.version", "no.such.key" });
        // A key with no system property is reported as "not found." instead of printing null.
        assertEquals("java.version=" + System.getProperty("java.version") + "\nno.such.key not found.\n", out);

        out = run("com.sun.esmc.util.StringStackTrace", new String[0]);
        assertTrue(out, out.startsWith("java.lang.Exception: This is a test.\n\tat com.sun.esmc.util.StringStackTrace.main("));
    }

    @Test
    public void ipv4AddressAndDateRangeMains() throws Exception {
        // The /length form of the subnet argument.
        String out = run("com.sun.esmc.util.IPv4Address", new String[] { "192.168.1.20", "192.168.1.0/24" });
        assertTrue(out, out.indexOf("As octets: 192.168.1.20\n") > 0 && out.endsWith("\tYes, it is\n\n"));
        out = run("com.sun.esmc.util.IPv4Address", new String[] { "10.0.0.9", "192.168.1.0", "255.255.255.0" });
        assertTrue(out, out.endsWith("\tNo, it is not\n\n"));
        out = run("com.sun.esmc.util.IPv4Address", new String[] { "10.0.0.9", "200.1.1.1", "10.0.0.10", "9.255.0.1" });
        assertTrue(out, out.endsWith("Sorted addresses:\n\t9.255.0.1\n\t10.0.0.9\n\t10.0.0.10\n\t200.1.1.1\n\n"));

        Locale locale = Locale.getDefault();
        // Month names such as "Jan" depend on the default locale, so it is fixed to US and
        // restored in finally.
        Locale.setDefault(Locale.US);
        try {
            out = run("com.sun.esmc.util.DateRange", new String[] { "Jan/01/2003", "Jan/03/2003" });
        } finally {
            Locale.setDefault(locale);
        }
        // Jan 1 to Jan 3 gives five dates, padded by one day on each side, with four steps between
        // them. UnitSize 5 is Calendar.DATE, against the MONTH unit in UtilTest.
        assertTrue(out, out.endsWith("UnitCount: 4\nUnitSize: 5\nDec/31/2002 00:00\nJan/01/2003 00:00\n"
            + "Jan/02/2003 00:00\nJan/03/2003 00:00\nJan/04/2003 00:00\n"));
    }

    @Test
    public void srsTimestampMainParsesAndShowsTheRemoteTime() throws Exception {
        InputStream in = System.in;
        // Feeds one timestamp line as standard input; System.in is restored in finally.
        System.setIn(new ByteArrayInputStream("20030115.120000+02\n".getBytes()));
        String out;
        try {
            out = run("com.sun.esmc.util.SRSTimestamp", new String[0]);
        } finally {
            System.setIn(in);
        }
        assertTrue(out, out.indexOf("Original = 20030115.120000+02\nParsed = 20030115.120000+02\n") > 0);
        assertTrue(out, out.indexOf("Remote time = 01/15/2003, 14:00:00 GMT+02:00\n") > 0);
        // The new timestamp depends on the clock, so only its shape is checked, along with the +02
        // offset it keeps.
        assertTrue(out, out.matches("(?s).*New timestamp \\(after 3 sec\\) = \\d{8}\\.\\d{6}\\+02\n"));
    }

    @Test
    public void httpPosterMainPostsTheFileToTheUrl() throws Exception {
        // A StringBuffer is used because the handler runs on the server's thread while the test
        // reads the result on its own.
        final StringBuffer got = new StringBuffer();
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                for (int c = in.read(); c != -1; c = in.read()) got.append((char) c);
                // The method is prepended after the body is read, giving "POST " followed by the
                // body.
                got.insert(0, ex.getRequestMethod() + " ");
                // A length of -1 sends the 202 status with no response body.
                ex.sendResponseHeaders(202, -1);
                ex.close();
            }
        });
        server.start();
        try {
            File f = tmp.newFile("msg.xml");
            FileWriter w = new FileWriter(f);
            w.write("<a>\n<b/>\n</a>\n");
            w.close();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
            assertEquals("Status returned = 202\n", run("com.sun.esmc.util.HttpPoster", new String[] { url, f.getPath() }));
        } finally {
            server.stop(0);
        }
        // The file's "<a>\n<b/>\n</a>\n" arrives as "<a><b/></a>", so the poster sends the lines
        // joined with no line breaks.
        assertEquals("POST <a><b/></a>", got.toString());
    }
}
