/*
 * Runs HostDetailsRedirectServlet in an embedded Jetty with sessions, on a symon.txt fixture with
 * two domains, their views and hosts, and navspec lines, and sends GET requests with a username, a
 * hostname and an encoded password. A wrong password gives "No privilege". The right one, with an
 * exact host name, gives a 302 to a hostdetails URL built from the host's view, oid and family
 * type. The session cookie then keeps the login, so a partial name lists matching hosts as links
 * and an unknown name gives "No Match found".
 */
package com.sun.esmc.symonIntegration.webconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.esmc.util.Encode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs the folder /var/opt/SUNWsrs/logs (the servlet's log lives below it; here the log's name
 * leads from there into the temporary folder).
 */
public class HostDetailsRedirectServletTest {

	/**
	 * View URLs are this prefix plus a number; the fixture uses views 1, 2, 5 and 6.
	 */
	private static final String VIEW = "snmp://127.0.0.1:164/mod/topology+view-";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;
	private String base;

	/**
	 * Runs after each test, so the server stops and symon.data is cleared even when the test
	 * fails.
	 */
	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop();
		System.clearProperty("symon.data");
	}

	@Test(timeout = 20000)
	public void loginSearchEveryDomainAndAnswer() throws Exception {
		File data = tmp.newFile("symon.txt");
		FileWriter w = new FileWriter(data);
		w.write("login admin | pw1\n"
			+ "domain First | " + VIEW + "1\n"
			+ "domain Second | " + VIEW + "5\n"
			+ "entity " + VIEW + "1 | ahost | snmp://127.0.0.1:1161/ | famA | web1 | | | 11 |\n"
			+ "entity " + VIEW + "1 | aview | " + VIEW + "2 | view | | | | 12 | Web view\n"
			+ "entity " + VIEW + "2 | ahost | snmp://127.0.0.1:1162/ | famB | web2 | | | 21 |\n"
			+ "entity " + VIEW + "5 | aview | " + VIEW + "6 | view | | | | 51 | Lab\n"
			+ "entity " + VIEW + "6 | ahost | snmp://127.0.0.1:1163/ | famC | db1 | | | 61 |\n"
			+ "navspec famA | x.templates.consoles.agent-details\n"
			+ "navspec famC | x.templates.consoles.server-agent-details\n");
		w.close();
		System.setProperty("symon.data", data.getPath());

		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// SESSIONS gives the context HTTP sessions, which carry the login to the later requests.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = context.addServlet(HostDetailsRedirectServlet.class, "/hd");
		holder.setInitParameter("logFile", new File("/var/opt/SUNWsrs/logs").toPath()
			.relativize(new File(tmp.getRoot(), "hd.log").toPath()).toString());
		server.setHandler(context);
		server.start();
		// Each request adds a host name and a password parameter to this base.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/hd?username=admin&hostname=";

		HttpURLConnection c = get("db1&passwd=" + Encode.encode("wrong"), null);
		assertTrue(body(c).indexOf("No privilege") != -1);

		c = get("db1&passwd=" + Encode.encode("pw1"), null);
		assertEquals(302, c.getResponseCode());
		// db1 is the host entity in view 6 with oid 61, and both appear in the Location, with the
		// view URL-encoded.
		assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/hostdetails?sunmcURL="
			+ URLEncoder.encode(VIEW + "6", "UTF-8") + "&oid=61&tabIndex=1&familyType=3"));
		String cookie = c.getHeaderField("Set-Cookie");
		// Only the name=value pair before the first ';' is kept to send back as the Cookie header.
		cookie = cookie.substring(0, cookie.indexOf(';'));

		// the login is kept in the HTTP session: a wrong password no longer matters
		String page = body(get("WEB&passwd=" + Encode.encode("wrong"), cookie));
		// "WEB" finds web1 and web2, so matching ignores case and accepts part of a name; each
		// link carries its host's view and oid, and the "Web view" view itself is not listed.
		assertTrue(page, page.indexOf("oid=11&amp;tabIndex=1&amp;familyType=2\">web1</A>") != -1);
		assertTrue(page, page.indexOf(URLEncoder.encode(VIEW + "2", "UTF-8") + "&amp;oid=21&amp;familyType=1\">web2</A>") != -1);
		assertFalse(page, page.indexOf("Web view") != -1);

		// With the session cookie even an empty password is accepted, and an unknown host gives
		// the no-match page.
		assertTrue(body(get("web3&passwd=", cookie)).indexOf("No Match found") != -1);
	}

	private HttpURLConnection get(String query, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read, and reads
		// time out after five seconds.
		c.setInstanceFollowRedirects(false);
		c.setReadTimeout(5000);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		// The helper first requires a 200 answer, then reads the whole body and decodes it with
		// the platform charset.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		return out.toString();
	}
}
