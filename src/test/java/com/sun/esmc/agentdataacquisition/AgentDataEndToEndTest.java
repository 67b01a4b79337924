/*
 * Starts Jetty on a free loopback port with the processing servlet and the gathering servlet, both
 * reading one settings file. It then requests the gathering page and polls the database until two
 * history rows for this server's station name appear. The gatherer's settings are appended only
 * after start, and they point it back at the same server.
 */
package com.sun.esmc.agentdataacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * End to end: both agent data servlets in one Jetty, joined as web.xml joins them, and one
 * gathering run over stubs/symon-data.txt. Needs what AgentDataProcessingServletTest and
 * HistoryProcessorTest need.
 */
public class AgentDataEndToEndTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aGatheringRunStoresTheHistoryRows() throws Exception {
		// Points queue storage at a fresh temporary folder for this run.
		QueueFactory.setQueueBaseLocation(tmp.newFolder().getPath());
		File dir = AgentDataProcessingServletTest.logDir();
		File cfg = new File(dir, "agentdata.properties");

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder processing = context.addServlet(AgentDataProcessingServlet.class, "/ETMessage/*");
		processing.setInitParameter("cfgFile", cfg.getPath());
		// Init order 1 makes server.start() initialize the processing servlet while the file holds
		// only its log settings.
		processing.setInitOrder(1);
		context.addServlet(AgentDataGatheringServlet.class, "/AgentDataGatheringServlet").setInitParameter("cfgFile", cfg.getPath());
		server.setHandler(context);
		FileOutputStream out = new FileOutputStream(cfg);
		out.write(("logDir=" + dir + "\nlogFile=agentdata.log\n").getBytes());
		out.close();
		server.start();
		// The station name is built from the port actually bound, and it is both the receiver name
		// and the key of the rows checked.
		String station = "localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/esmc", "root", "");
		// Rows from earlier runs under the same station name are deleted first, so the checks
		// below see only this run.
		PreparedStatement ps = c.prepareStatement("DELETE FROM symonhistorylog WHERE STATIONNAME = ?");
		ps.setString(1, station);
		ps.executeUpdate();
		try {
			// The gathering servlet has no init order, so it reads the completed file on its first
			// request, with PRIMARY_RECEIVER_NAME naming this server.
			out = new FileOutputStream(cfg, true);
			out.write(("SUNMC_SERVER=127.0.0.1\nSUNMC_USER=srsadmin\nSUNMC_PASSWORD=srs2003\n"
				+ "PRIMARY_RECEIVER_NAME=" + station + "\nAGENTDATA_FREQUENCY=3\n").getBytes());
			out.close();
			// the first request starts the gathering servlet, with the receiver's port in its settings
			InputStream page = new URL("http://" + station + "/AgentDataGatheringServlet").openStream();
			assertTrue(new String(page.readAllBytes()).indexOf("Data Gathering service started successfully") > 0);

			ps = c.prepareStatement("SELECT FIELD0, TIMEZONE, HOSTIPADDRESS FROM symonhistorylog WHERE STATIONNAME = ? ORDER BY OBJID");
			ps.setString(1, station);
			// Polls up to 100 times, 100 ms apart, about ten seconds in all; both rs.next() calls
			// succeed only once at least two rows exist.
			for (int i = 0; i < 100; i++) {
				ResultSet rs = ps.executeQuery();
				if (rs.next() && rs.next()) {
					break;
				}
				Thread.sleep(100);
			}
			ResultSet rs = ps.executeQuery();
			for (int i = 1; i <= 2; i++) {
				assertTrue(rs.next());
				// Rows come in OBJID order: for i = 1 the expected text starts with 1001 GMT, for
				// i = 2 with 1002 GMT, each followed by the host address.
				assertEquals("100" + i + " GMT 127.0.0.1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		} finally {
			server.stop();
			c.close();
			// Removes what the processing servlet stored for the two agents of the stub data, so
			// later tests start without it.
			AgentDataProcessingServletTest.removeStored("explorer.80a1b2c3.web1");
			AgentDataProcessingServletTest.removeStored("explorer.80d4e5f6.db1");
		}
	}
}
