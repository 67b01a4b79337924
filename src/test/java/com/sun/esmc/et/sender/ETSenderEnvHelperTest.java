/*
 * Runs ETSenderEnvHelper's main through UtilMainsTest.run on the password.uu test resource, and
 * compares the trimmed output with the expected line.
 */
package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;

import com.sun.esmc.util.UtilMainsTest;

import java.io.File;

import org.junit.Test;

public class ETSenderEnvHelperTest {

	@Test
	public void mainPrintsThePasswordTheUuencodedFileHolds() throws Exception {
		// The resource URL is turned into a File, so the resource must sit on disk as a file: URL,
		// not inside a jar.
		String file = new File(getClass().getResource("password.uu").toURI()).getPath();
		assertEquals("password is :Station-Pa55word-2003",
			UtilMainsTest.run("com.sun.esmc.et.sender.ETSenderEnvHelper", new String[] { file }).trim());
	}
}
