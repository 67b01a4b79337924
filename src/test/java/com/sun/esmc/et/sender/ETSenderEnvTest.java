package com.sun.esmc.et.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class ETSenderEnvTest {

	@Test
	public void settingsFileReplacesSystemPropertiesAndSeveritiesMustBeNumbers() {
		System.setProperty("INF", "1");
		assertEquals(1, ETSenderEnv.getSeverity("INF"));

		Properties props = new Properties();
		props.setProperty("SUNMC_GROUPS", "Sun-Fire-15000, Sun-Fire-6800");
		props.setProperty("WRN", " 3 ");
		props.setProperty("ERR", "high");
		ETSenderEnv.setEnvProps(props);

		assertEquals(2, ETSenderEnv.SUNMC_GROUPS.size());
		assertEquals("Sun-Fire-6800", ETSenderEnv.SUNMC_GROUPS.elementAt(1));
		assertEquals(3, ETSenderEnv.getSeverity("WRN"));
		String[] bad = { "INF", "ERR" };
		for (int i = 0; i < bad.length; i++) {
			try {
				ETSenderEnv.getSeverity(bad[i]);
				fail(bad[i]);
			} catch (NumberFormatException ex) {
			}
		}
	}
}
