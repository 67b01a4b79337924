package com.sun.esmc.agentdataacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * W6 and W7: the station's receiver in Jetty as web.xml maps it. Needs the mail scripts' stand-ins
 * in /opt/SUNWsrs/bin (README, agent data section); they deliver into /var/tmp/esmc/mailbox.
 */
public class AgentDataProcessingServletTest {

	static final File MAILBOX = new File("/var/tmp/esmc/mailbox");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	@After
	public void stop() throws Exception {
		server.stop();
	}

	static int post(int port, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/ETMessage/").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes());
		out.close();
		return c.getResponseCode();
	}

	/** Waits up to 10 s for a mailbox file named prefix*, written since then, that holds text; deletes it and returns its content. */
	static String mail(String prefix, String text, long since) throws Exception {
		for (int i = 0; i < 100; i++) {
			File[] files = MAILBOX.listFiles();
			for (int k = 0; files != null && k < files.length; k++) {
				String content = new String(Files.readAllBytes(files[k].toPath()));
				if (files[k].getName().startsWith(prefix) && content.indexOf(text) >= 0
						&& files[k].lastModified() >= since) {
					files[k].delete();
					return content;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Deletes the stored data files that hold text (what the processors had no time, or no way, to take). */
	static void removeStored(String text) throws Exception {
		File[] stored = new File("/var/opt/SUNWsrs/agentData").listFiles();
		for (int k = 0; stored != null && k < stored.length; k++) {
			if (new String(Files.readAllBytes(stored[k].toPath())).indexOf(text) >= 0) {
				stored[k].delete();
			}
		}
	}

	/**
	 * A folder for the settings and the log, removed when the JVM ends: the gatherer's thread
	 * logs there until then.
	 */
	static File logDir() throws Exception {
		File dir = Files.createTempDirectory("agentdata").toFile();
		dir.deleteOnExit();
		new File(dir, "agentdata.log").deleteOnExit();
		new File(dir, "agentdata.properties").deleteOnExit();
		return dir;
	}

	@Test
	public void infoElementsReachTheirTypesMailScripts() throws Exception {
		File dir = tmp.newFolder();
		QueueFactory.setQueueBaseLocation(dir.getPath());
		File cfg = new File(dir, "dataprocessing.properties");
		FileOutputStream out = new FileOutputStream(cfg);
		out.write(("logDir=" + dir + "\nlogFile=agentdata.log\nlogLevel=INFO\n").getBytes());
		out.close();

		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(AgentDataProcessingServlet.class, "/ETMessage/*");
		holder.setInitParameter("cfgFile", cfg.getPath());
		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();

		String explorer = "explorer " + System.nanoTime() + "\nhostid: 80a1b2c3\n";
		String fruid = "fruid " + System.nanoTime() + "\n/frutree/chassis/MB\n";
		String marker = "inventory " + System.nanoTime();
		try {
			assertEquals(200, post(port, "<srs_station_message version=\"1.0\" seq_no=\"1\"> <info type=\"Explorer\">"
				+ explorer + "</info>\n<info type=\"FRUID\">" + fruid + "</info>\n</srs_station_message> "));
			assertEquals(explorer, mail("explorer.", explorer, 0));
			assertEquals(fruid, mail("fruid.", fruid, 0));
			assertTrue(new File(dir, "Explorer").isDirectory() && new File(dir, "FRUID").isDirectory());
			assertTrue(new File(dir, "agentdata.log").length() > 0);

			String unknown = "<srs_station_message version=\"1.0\" seq_no=\"2\"> <info type=\"Inventory\">" + marker + "</info></srs_station_message>";
			assertEquals(500, post(port, unknown));
			// the refusal leaves no queue behind for the type
			assertEquals(500, post(port, unknown));
		} finally {
			removeStored(marker);
			removeStored(explorer);
			removeStored(fruid);
		}
	}
}
