/*
 * Logs in through AVNetSDK under Robolectric, with a StandInDvr as the device and a
 * SoapLookupService as the lookup server. Both are started before AV_Startup and stopped after
 * AV_Cleanup. Each test first tells the service where the DVR listens, then calls AV_Login with an
 * address the SDK must resolve: a serial for deviceType 0 or a domain for deviceType 1. AV_Login
 * writes the resolved address and port back into the AV_IN_Login it is given, so the tests check
 * the lookup result on that object.
 */
package com.mm.android.ddns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;

import standin.SoapLookupService;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class DDNSLoginTest {
	private final SoapLookupService m_service = new SoapLookupService();
	private final StandInDvr m_dvr = new StandInDvr("admin", "admin123", 4);

	@Before
	public void setUp() throws Exception {
		m_dvr.start();
		m_service.start();
		AVNetSDK.AV_Startup(RuntimeEnvironment.getApplication().getFilesDir().getPath());
	}

	@After
	public void tearDown() {
		AVNetSDK.AV_Cleanup();
		m_service.stop();
		m_dvr.stop();
	}

	/**
	 * Fills in the credentials the DVR accepts; only the address, port and device type change from
	 * test to test.
	 */
	private static AV_IN_Login login(String address, int port, int deviceType) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = address;
		in.nDevPort = port;
		in.strUsername = "admin";
		in.strPassword = "admin123";
		in.deviceType = deviceType;
		return in;
	}

	@Test(timeout = 60000)
	public void p2pLoginRelaysThroughProxyPortDeletedAtLogout() throws Exception {
		// The serial is stored in upper case while the login gives it in lower case, so this test
		// requires the serial lookup to ignore case.
		m_service.addDevice(null, "4K0A1B2C", "DHP2P", "localhost", "127.0.0.1", m_dvr.getPort(), "", "", 365);
		AV_IN_Login in = login("4k0a1b2c", 37777, 0);
		AV_HANDLE h = AVNetSDK.AV_Login(in, new AV_OUT_Login());
		assertNotNull(h);
		// The login went to the local proxy port, which relays to the DVR the lookup named.
		assertEquals("127.0.0.1", in.strDevIP);
		// After login this holds the local proxy port, not the DVR's own port.
		int proxyPort = in.nDevPort;
		AVNetSDK.AV_Logout(h);
		// A connection to the old proxy port must be refused; if it connects, the test fails.
		try {
			new Socket("127.0.0.1", proxyPort).close();
			fail("proxy port still open after logout");
		} catch (ConnectException expected) {
		}
	}

	@Test(timeout = 60000)
	public void ddnsLoginTakesPortFromDomainLookup() {
		m_service.addDevice(null, "SN77", null, "localhost", "127.0.0.1", m_dvr.getPort(), "", "", 365);
		// Port 1 is not the DVR's port; the domain lookup has to replace it, which the assertion
		// below checks.
		AV_IN_Login in = login("localhost", 1, 1);
		AV_HANDLE h = AVNetSDK.AV_Login(in, new AV_OUT_Login());
		assertNotNull(h);
		assertEquals(m_dvr.getPort(), in.nDevPort);
		AVNetSDK.AV_Logout(h);
	}

	@Test(timeout = 60000)
	public void p2pLoginOfUnknownSerialIsConnectError() {
		AV_OUT_Login out = new AV_OUT_Login();
		// No device is registered here, so the serial lookup finds nothing and the login returns
		// null with a connect error.
		assertNull(AVNetSDK.AV_Login(login("NOSUCH1", 37777, 0), out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
	}
}
