/*
 * Starts ETSenderServlet in an embedded Jetty, configured by a properties file that points its
 * receiver at a TestReceiver and its data at a symon.txt fixture. The test requests the servlet
 * page and expects exactly one FULL topology message with the expected group, nodes and modules.
 * After Jetty stops, every MessageSenderImpl or AlarmHandler thread must end within five seconds
 * and the alarm store must exist. A second test checks that TopologyNode.toXML escapes markup in
 * node and module fields.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ETSenderServletTest {

	/**
	 * R is the view named by the domain line; G is the view entity inside R, whose host is
	 * expected under the "Web Farm" cluster group.
	 */
	private static final String R = "snmp://127.0.0.1:164/mod/topology+view-1";
	private static final String G = "snmp://127.0.0.1:164/mod/topology+view-2";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 50000)
	public void aRequestSendsOneTopologyMessageAndStoppingEndsTheSender() throws Exception {
		// Each fixture line is split on " | "; the far1 host and its far-module give text the
		// message must not contain, as checked further down.
		File data = write("symon.txt", "login admin | pw\nversion 3.5\n"
				+ "domain Main | " + R + "\n"
				+ "entity " + R + " | aview | " + G + " | cluster | | | | 2 | Web Farm\n"
				+ "entity " + R + " | ahost | snmp://127.0.0.1:1164/ | sun4u-Ultra-60 | build1 | 127.0.0.1 | 127.0.0.1:162 | 3 | b\n"
				+ "entity " + R + " | ahost | snmp://127.0.0.1:1167/ | sun4u-Ultra-10 | far1 | 127.0.0.1 | localhost:2162 | 4 | f\n"
				+ "entity " + G + " | ahost | snmp://127.0.0.1:1161/ | sun4u-Fire-280R | web1 | 127.0.0.1 | 127.0.0.1:162 | 5 | w\n"
				+ "module snmp://127.0.0.1:1161/ | kernel-reader | | sun | 1.0 | Kernel Reader\n"
				+ "module snmp://127.0.0.1:1164/ | dirmon | var | acme | 2.0 | Directory Size\n"
				+ "module snmp://127.0.0.1:1167/ | far-module | | sun | 1.0 | Far\n");
		// The symon.data property names the fixture and is set before the servlet starts reading
		// it.
		System.setProperty("symon.data", data.getPath());
		// Port 0 lets the receiver pick a free port; getPort reads the bound one for the config.
		TestReceiver receiver = new TestReceiver(0);
		// SUNMC_GROUPS=cluster matches the type field of the aview entity line, which the expected
		// group element carries.
		File cfg = write("etsender.properties", "SUNMC_SERVER=127.0.0.1\nSUNMC_USER=admin\nSUNMC_PASSWORD=pw\n"
				+ "SUNMC_GROUPS=cluster\nINF=1\nPRIMARY_RECEIVER_NAME=localhost:" + receiver.getPort() + "\n"
				+ "LOGFILE_DIR=" + tmp.getRoot() + "\nETSENDER_MSG_STORE_DIR=" + tmp.newFolder("store") + "\n"
				+ "ALARM_STORE_LOC=" + tmp.getRoot() + "/alarms\nTOPOLOGY_INIT_INTERVAL=60\nHEARTBEAT_INTERVAL=60\n");

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// The connector keeps its default port of 0, so the port actually bound is read from
		// getLocalPort when the request is built.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(ETSenderServlet.class);
		holder.setInitParameter("cfgFile", cfg.getPath());
		// A positive init order makes Jetty load the servlet, and so read cfgFile, during
		// server.start rather than on the first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/ETSenderServlet");
		server.setHandler(context);
		server.start();
		try {
			InputStream in = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/ETSenderServlet").openStream();
			// The "\A" delimiter makes the scanner return the whole response as one token.
			String page = new Scanner(in).useDelimiter("\\A").next();
			in.close();
			assertTrue(page, page.indexOf("SUCCESS") > 0);

			// This waits up to 30 seconds for a message holding "<topology ", ignoring any others,
			// such as heartbeats.
			Vector topology = receiver.waitFor("<topology ", 1, 30000);
			assertEquals(1, topology.size());
			String msg = (String) topology.elementAt(0);
			assertTrue(msg, msg.indexOf("<topology type=\"FULL\"><provider name=\"127.0.0.1\" vendor=\"Sun\" version=\"3.5\"") > 0);
			assertTrue(msg, msg.indexOf("<group name=\"Web Farm\" type=\"cluster\"> <node action=\"ADD\" address=\"127.0.0.1\""
					+ " name=\"web1\" model=\"sun4u-Fire-280R\" serial=\"NONE\"> <module name=\"kernel-reader\" vendor=\"sun\"") > 0);
			// The dirmon module line has "var" in its second field, and the expected name joins
			// the two with "+": "dirmon+var".
			assertTrue(msg, msg.indexOf("name=\"build1\" model=\"sun4u-Ultra-60\" serial=\"NONE\"> <module name=\"dirmon+var\""
					+ " vendor=\"acme\" model=\"NONE\"  serial=\"NONE\" version=\"2.0\" description=\"Directory Size\">") > 0);
			// No fixture line names mib2-simple, yet the message must carry it.
			assertTrue(msg, msg.indexOf("<module name=\"mib2-simple\" vendor=\"sun\" model=\"NONE\"  serial=\"NONE\" version=\"1.0\"") > 0);
			assertFalse(msg, msg.indexOf("far") > 0);
			// One second later there must still be only one topology message, so the request did
			// not cause a repeat.
			Thread.sleep(1000);
			assertEquals(1, receiver.waitFor("<topology ", 1, 0).size());
		} finally {
			server.stop();
			receiver.stop();
		}
		// This scans every live thread in the JVM, not only those this test started, and gives
		// each matching one five seconds to finish.
		Iterator threads = Thread.getAllStackTraces().keySet().iterator();
		while (threads.hasNext()) {
			Thread t = (Thread) threads.next();
			if (t instanceof MessageSenderImpl || t instanceof AlarmHandler) {
				t.join(5000);
				assertFalse(t.toString(), t.isAlive());
			}
		}
		// The ALARM_STORE_LOC path must exist after the run, although the test never created it.
		assertTrue(new File(tmp.getRoot(), "alarms").exists());
	}

	@Test
	public void markupInNodeAndModuleFieldsIsEscaped() {
		Vector mods = new Vector();
		mods.addElement(new TopologyModule("disk", "sun", "NONE", "NONE", "1.0", "Disk \"a\" & <b>"));
		// The model and description hold <, >, " and &, and each must come out as its XML entity
		// in the attribute.
		String xml = new TopologyNode("ADD", "127.0.0.1", "web1", "Fire <280R>", "NONE", mods).toXML();
		assertTrue(xml, xml.indexOf("model=\"Fire &lt;280R&gt;\"") > 0);
		assertTrue(xml, xml.indexOf("description=\"Disk &quot;a&quot; &amp; &lt;b&gt;\"") > 0);
	}

	private File write(String name, String text) throws Exception {
		// Writes the text with the platform charset into the temporary root and returns the new
		// file.
		return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes()).toFile();
	}
}
