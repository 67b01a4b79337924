/*
 * Runs three tests in name order. The first starts the gathering servlet against a TestReceiver on
 * a free port and checks the first five posts; the second checks that a missing settings file
 * leaves the servlet unavailable with that path in its message. The third stops every
 * GathererThread still running, then counts this process's open sockets before and after one
 * DataGatherer trigger.
 */
package com.sun.esmc.agentdataacquisition;

import static org.junit.Assert.assertTrue;

import com.sun.esmc.et.sender.TestReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * W5: the gathering servlet, started in Jetty, probes the agents of stubs/symon-data.txt and posts
 * their output to the receiver. By name, the first test makes the dispatcher (one per JVM) that
 * the gatherers of the others send through.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentDataGatheringServletTest {

	@Test
	public void eachRunPostsTheAgentsDataOfTheHostsReportingHere() throws Exception {
		// Port 0 lets the receiver take a free port; that port becomes the station name in the
		// settings and in the expected history text.
		TestReceiver receiver = new TestReceiver(0);
		File dir = AgentDataProcessingServletTest.logDir();
		File cfg = new File(dir, "agentdata.properties");
		FileOutputStream out = new FileOutputStream(cfg);
		out.write(("SUNMC_SERVER=127.0.0.1\nSUNMC_USER=srsadmin\nSUNMC_PASSWORD=srs2003\n"
			+ "PRIMARY_RECEIVER_NAME=localhost:" + receiver.getPort() + "\nAGENTDATA_FREQUENCY=1\n"
			+ "AGENTDATA_LOGDIR=" + dir + "\nAGENTDATA_LOGFILE=agentdata.log\n").getBytes());
		out.close();

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(AgentDataGatheringServlet.class, "/AgentDataGatheringServlet");
		holder.setInitParameter("cfgFile", cfg.getPath());
		// Init order 1 makes server.start() initialize the servlet, so gathering begins without
		// any request.
		holder.setInitOrder(1);
		server.setHandler(context);
		server.start();
		Vector posts;
		try {
			// a run posts four messages (db1's history is empty); the fifth is the next run's first
			posts = receiver.waitFor(5, 20000);
		} finally {
			server.stop();
			receiver.stop();
		}
		// The size check catches a wait that ended with fewer than five posts.
		assertTrue(posts.size() >= 5);
		// expected[i] is text the i-th post must contain; indexOf > 0 holds because each post
		// starts with the srs_station_message tag.
		String[] expected = { "explorer.80a1b2c3.web1", "/frutree/chassis/MB",
			"<info type=\"History\">[!CDATA[\nStationName {localhost:" + receiver.getPort() + "}\n"
				+ "HostIPAddress {127.0.0.1}\nTimeZone {GMT}\n{1001} {web1}",
			"explorer.80d4e5f6.db1", "explorer.80a1b2c3.web1" };
		for (int i = 0; i < 5; i++) {
			String post = (String) posts.elementAt(i);
			assertTrue(post, post.startsWith("<srs_station_message ") && post.indexOf(expected[i]) > 0);
		}
	}

	@Test
	public void initWithoutItsSettingsFileIsRefused() throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(AgentDataGatheringServlet.class, "/AgentDataGatheringServlet");
		// A path that cannot exist makes the servlet's init fail.
		holder.setInitParameter("cfgFile", "/nonexistent/agentdata.properties");
		server.setHandler(context);
		server.start();
		try {
			// Asking for the servlet makes Jetty attempt its init; the refusal Jetty records must
			// name the missing file.
			holder.getServlet();
			String refusal = holder.getUnavailableException().getMessage();
			assertTrue(refusal, refusal.indexOf("/nonexistent/agentdata.properties") >= 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void theProbeSocketsOfARunAreClosed() throws Exception {
		// the gatherers that the servlets above started stop at their next sleep
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			if (threads[i] instanceof GathererThread) {
				threads[i].interrupt();
				// Waiting for each interrupted gatherer to end keeps its sockets out of the counts
				// below.
				threads[i].join();
			}
		}
		// A gatherer built directly, so each trigger() below is one run this test controls.
		DataGatherer gatherer = new DataGatherer("127.0.0.1", 2099, "srsadmin", "srs2003", 1, "st");
		// the first run also opens what the JVM keeps for good
		gatherer.trigger();
		// The collection and pause give sockets dropped by the first run time to be released
		// before the baseline is counted.
		System.gc();
		Thread.sleep(500);
		int before = sockets();
		gatherer.trigger();
		int after = sockets();
		// Allows up to ten more checks, 100 ms apart, for sockets whose close finishes late.
		for (int i = 0; i < 10 && after > before; i++) {
			Thread.sleep(100);
			after = sockets();
		}
		assertTrue(after + " > " + before, after <= before);
	}

	private static int sockets() {
		// Each entry of /proc/self/fd is a link to what that descriptor holds, and socket links
		// start with socket:.
		File[] fds = new File("/proc/self/fd").listFiles();
		int n = 0;
		for (int i = 0; i < fds.length; i++) {
			try {
				// A descriptor closed between listing and reading its link throws and is not
				// counted.
				if (Files.readSymbolicLink(fds[i].toPath()).toString().startsWith("socket:"))
					n++;
			} catch (Exception e) {
			}
		}
		return n;
	}
}
