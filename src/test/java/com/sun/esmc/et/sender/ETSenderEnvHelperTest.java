package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ETSenderEnvHelperTest {

	@Test
	public void mainPrintsThePasswordTheUuencodedFileHolds() throws Exception {
		String file = new File(getClass().getResource("password.uu").toURI()).getPath();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ETSenderEnvHelper.main(new String[] { file });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("password is :Station-Pa55word-2003", out.toString().trim());
	}
}
