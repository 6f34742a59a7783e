package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@Test
	public void selectsTheRowOfTheListedNameWithItsFlags() {
		MyApp app = AppHost.app();
		// As AddDevice calls it: (domain, user, pass, port, ...), kept in EQUIPOS order.
		app.saveDevice("cam1.example.net", "admin", "secret", "37777", "P", true, "10.0.0.5", false, "cam1");
		app.saveDevice("SN123.example.net", "guest", "pw", "37778", "P", false, "", true, "Garage");
		assertEquals(Arrays.asList("cam1", "Garage"), app.getDeviceNames());

		app.selectDevice("Garage");
		Device d = app.getSelectedDevice();
		assertTrue(d.isP2p());
		assertEquals("SN123", d.getHost());
		assertEquals("37778", d.getPass());
		assertEquals("guest", d.getPort());

		app.selectDevice("cam1");
		d = app.getSelectedDevice();
		assertFalse(d.isP2p());
		assertEquals("cam1", d.getName());
		assertEquals("10.0.0.5", d.getIp());
		app.deleteDevice();
		assertEquals(Arrays.asList("Garage"), app.getDeviceNames());
	}
}
