/*
 * Tests AuthHelper against the local sample database in two ways. In the first, child JVMs run
 * AuthHelper.main behind a login dialog that a helper thread answers, and the test checks what
 * they print and their exit codes. In the second, an AuthorizationClient is built in process and
 * each doInit variant is checked for the station and target fields it fills. The test JVM gets the
 * database settings as system properties around each test, while the child JVMs get them as -D
 * flags. fill types credentials into the dialog on both paths.
 */
package com.sun.esmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.esmc.authorization.AuthorizationClient;
import com.sun.esmc.customer.Customer;
import com.sun.esmc.customer.DBHelper;
import com.sun.esmc.customer.SavedCustObj;
import com.sun.esmc.login.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Needs src/main/sql/esmc.sql and esmc-sample.sql applied to the MariaDB at
 * 127.0.0.1:3306, and a display.
 */
public class AuthHelperTest {

	/**
	 * Runs before each test so the in-process DBHelper and AuthorizationClient calls find the
	 * local database; child processes get the same two values as command-line flags in start.
	 */
	@Before
	public void settings() {
		System.setProperty("com.sun.esmc.dbServerName", "localhost");
		System.setProperty("com.sun.esmc.dbSID", "esmc");
	}

	/**
	 * Clearing both keys after each test keeps them from leaking into later tests that run in the
	 * same JVM.
	 */
	@After
	public void clear() {
		System.clearProperty("com.sun.esmc.dbServerName");
		System.clearProperty("com.sun.esmc.dbSID");
	}

	/** Types the user and password into the dialog's fields and, if asked, presses its OK. */
	static void fill(Container c, String user, String password, boolean ok) {
		// Walks the component tree depth first, in each container's component order, so a field is
		// only filled if it comes before a button whose click should see it.
		Component[] kids = c.getComponents();
		for (int i = 0; i < kids.length; i++) {
			// The JPasswordField check must come first because JPasswordField extends JTextField;
			// swapped, the password box would receive the user name. Every other JTextField found
			// gets the user name.
			if (kids[i] instanceof JPasswordField) {
				((JTextField) kids[i]).setText(password);
			} else if (kids[i] instanceof JTextField) {
				((JTextField) kids[i]).setText(user);
			} else if (ok && kids[i] instanceof AbstractButton) {
				((AbstractButton) kids[i]).doClick();
			} else if (kids[i] instanceof Container) {
				// Recursion is reached only for containers that are not text fields, and not
				// buttons when ok is true; with ok false a button is treated as an ordinary
				// container.
				fill((Container) kids[i], user, password, ok);
			}
		}
	}

	/** Child JVM: answers the login dialog from another thread with args[0], args[1], then runs main. */
	public static class Login {
		/**
		 * Expects args as user, password, application, NAT address; only the last two go on to
		 * AuthHelper.main, which runs on the main thread while the poller thread waits for the
		 * dialog.
		 */
		public static void main(final String[] args) throws Exception {
			new Thread() {
				public void run() {
					try {
						// Polls every 50 ms for a showing LoginDialog with no limit of its own;
						// the 30-second wait in output is what bounds a child that never shows
						// one.
						for (;;) {
							Window[] w = Window.getWindows();
							for (int i = 0; i < w.length; i++) {
								if (w[i] instanceof LoginDialog && w[i].isShowing()) {
									final LoginDialog d = (LoginDialog) w[i];
									// invokeAndWait runs the text updates and the click on the
									// event dispatch thread, where Swing components must be
									// touched.
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											fill(d.getContentPane(), args[0], args[1], true);
										}
									});
									// The thread ends after answering one dialog, so any later
									// dialog in the same child is left alone.
									return;
								}
							}
							Thread.sleep(50);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			AuthHelper.main(new String[] { args[2], args[3] });
		}
	}

	/**
	 * Launches a child JVM with the test's own java binary and class path, always for application
	 * "symon". Standard error is merged into standard output so output sees messages and stack
	 * traces together, and the call returns without waiting, so several children can run at once.
	 */
	private static Process start(String user, String password, String nat) throws Exception {
		return new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"),
			"-Dcom.sun.esmc.dbServerName=localhost", "-Dcom.sun.esmc.dbSID=esmc",
			Login.class.getName(), user, password, "symon", nat }).redirectErrorStream(true).start();
	}

	/**
	 * Fails after 30 s and destroys the child. The merged output is read only after exit and is
	 * used as the assertion message, so a wrong exit code shows everything the child printed.
	 */
	private static String output(Process p, int exit) throws Exception {
		if (!p.waitFor(30, TimeUnit.SECONDS)) {
			p.destroy();
			fail("no exit in 30 s");
		}
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream and never 0 for a non-empty buffer, so the > 0 test
		// ends the loop exactly at end of output.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String s = out.toString();
		assertEquals(s, exit, p.exitValue());
		return s;
	}

	@Test
	public void mainLogsInThroughTheDialogAndPrintsStationAndTarget() throws Exception {
		// All three children start before any is awaited so their startup overlaps: a NAT address
		// in the sample data, one that is not, and a wrong password.
		Process ok = start("custview", "cust2003", "192.0.2.21");
		Process unknown = start("custview", "cust2003", "192.0.2.99");
		Process refused = start("custview", "wrong", "192.0.2.21");
		assertEquals("Customer Name:\tExample Corp\nStation NAT:\t192.0.2.5\n"
			+ "Target Name:\tweb1.example.com\nTarget NAT:\t192.0.2.21\n"
			+ "Station Login:\troot\nStation Pass:\tsu2003\n", output(ok, 0));
		// A NAT address with no customer makes main print the exception and exit with status 1.
		assertEquals("Caught Exception: No Customer Located\n", output(unknown, 1));
		String s = output(refused, 1);
		// Only substrings are checked because the refusal message starts with a connection id that
		// varies between runs.
		assertTrue(s, s.indexOf("Caught Exception: (conn=") >= 0 && s.indexOf("Access denied for user 'custview'") > 0);
	}

	/**
	 * The dialog is never shown: fill writes straight into its fields without pressing OK, and the
	 * dialog is disposed once the client has been constructed from it.
	 */
	private static AuthorizationClient client(String user, String password) {
		LoginDialog d = new LoginDialog();
		fill(d.getContentPane(), user, password, false);
		AuthorizationClient auth = new AuthorizationClient(d);
		d.dispose();
		return auth;
	}

	/**
	 * Joins ten getters with '|' in a fixed order: customer, station NAT, station IP, station
	 * name, target name, target NAT, target IP, login, password, install date. A null field prints
	 * as "null", and the date is cut to minutes in the default time zone.
	 */
	private static String fields(AuthHelper h) {
		return h.getCustomerName() + "|" + h.getStationNATAddress() + "|" + h.getStationIPAddress() + "|"
			+ h.getStationName() + "|" + h.getTargetName() + "|" + h.getTargetNATAddress() + "|"
			+ h.getTargetIPAddress() + "|" + h.getStationLogin() + "|" + h.getStationPassword() + "|"
			+ (h.getStationInstallDate() == null ? null
				: new SimpleDateFormat("yyyy-MM-dd HH:mm").format(h.getStationInstallDate()));
	}

	@Test
	public void otherEntriesFillTheirFieldsFromTheRepository() throws Exception {
		AuthorizationClient auth = client("custview", "cust2003");
		Customer cust = DBHelper.lookupCustomerByName(auth, "Example Corp");
		String station = "Example Corp|192.0.2.5|10.0.0.5|station.example.com|";
		String su = "|root|su2003|2003-05-12 10:30";
		String ras = "|ras|ras2003";

		AuthHelper h = new AuthHelper(auth);
		// Initialising from a Customer fills the customer and station name and NAT plus the login,
		// but leaves the station IP, every target field and the date null.
		h.doInit("symon", cust);
		assertEquals("Example Corp|192.0.2.5|null|station.example.com|null|null|null|root|su2003|null",
			fields(h));
		// db1 names the station by its IP address, web1 by its NAT address; db1 has no rasagent one
		h.doInitWithHost("symon", "db1.example.com");
		assertEquals(station + "db1.example.com|192.0.2.22|10.0.0.22" + su, fields(h));
		// Naming the customer and the rasagent application gives the web1 target with the ras
		// login.
		h.doInitWithHostAndCustomer("rasagent", "web1.example.com", "Example Corp");
		assertEquals(station + "web1.example.com|192.0.2.21|10.0.0.21" + ras + "|2003-05-12 10:30",
			fields(h));
		h.doInitWithHostForApp("rasagent", "db1.example.com");
		assertEquals(station + "db1.example.com|192.0.2.22|10.0.0.22" + ras + "|2003-05-12 10:30",
			fields(h));
		// The station itself can be the target; its own NAT and IP then fill the target fields.
		h.doInitWithHostForApp("symon", "station.example.com");
		assertEquals(station + "station.example.com|192.0.2.5|10.0.0.5" + su, fields(h));
		// the first login_su of the station, of any application
		h.doInitWithSavedCustObj(new SavedCustObj(cust));
		// The target fields, the station IP and the date read null again after the previous call,
		// so each init replaces all fields rather than merging.
		assertEquals("Example Corp|192.0.2.5|null|station.example.com|null|null|null" + ras + "|null",
			fields(h));

		try {
			h.doInitWithHost("symon", "nosuch.example.com");
			fail();
		} catch (AuthHelperException e) {
			// An unknown host surfaces as reason code E_NO_TARGET, not as a plain exception.
			assertEquals(AuthHelperException.E_NO_TARGET, e.getReasonCode());
		}
		try {
			new AuthHelper(client("custview", "wrong")).doInitWithHost("symon", "db1.example.com");
			fail();
		} catch (AuthHelperException e) {
			// A refused database login surfaces as E_DB_ERROR on the AuthHelperException.
			assertEquals(AuthHelperException.E_DB_ERROR, e.getReasonCode());
		}
	}
}
