/*
 * Runs DDNSHelper's account and lookup calls against a local SoapLookupService that is started
 * before each test and stopped after it. setUp registers one device under MAIL, so the list and
 * lookup calls have a known record to return. The second test also adds a device with no owner. In
 * the account test the order matters: registration and the password change leave state on the
 * service that the later assertions depend on.
 */
package com.mm.android.ddns;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SoapLookupService;

public class DDNSHelperTest {
	private static final String MAIL = "ana@mail.example";
	/**
	 * JUnit makes a new test instance for each test method, so each test gets a fresh service, and
	 * a device added in one test does not carry into the next.
	 */
	private final SoapLookupService m_service = new SoapLookupService();

	@Before
	public void setUp() throws Exception {
		m_service.addDevice(MAIL, "SN4K2X", "DHP2P", "localhost", "192.0.2.10", 37777, "admin", "secret", 365);
		m_service.start();
	}

	@After
	public void tearDown() {
		m_service.stop();
	}

	@Test(timeout = 20000)
	public void accountCallsRegisterListAndChangePassword() {
		DDNSHelper helper = DDNSHelper.getInstance();
		int type = DDNSHelper.DEVICE_P2P_OVERSEAS;
		DDNSUser user = new DDNSUser();
		user.userName = MAIL;
		user.password = "pw1";
		assertEquals(0, helper.userRegister(user, "en", 0, type));

		List<DDNSDevice> list = new ArrayList<DDNSDevice>();
		assertEquals(0, helper.getDDNSDeviceList(MAIL, "pw1", list, type));
		assertEquals(1, list.size());
		DDNSDevice dev = list.get(0);
		assertEquals("SN4K2X", dev.devSequence);
		assertEquals(37777, dev.port);
		assertEquals("admin", dev.loginUserName);
		assertEquals("secret", dev.loginUserPassword);

		// Once the password has changed, listing with the old one must come back as ERR_PASSWORD,
		// which shows the update reached the service.
		assertEquals(0, helper.updatePassword("pw1", MAIL, "pw2", type));
		assertEquals(SoapLookupService.ERR_PASSWORD, helper.getDDNSDeviceList(MAIL, "pw1", list, type));
		// Password reset works for the registered address, but an address that was never
		// registered gets ERR_NO_USER.
		assertEquals(0, helper.forgetPassword(MAIL, "en", type));
		assertEquals(SoapLookupService.ERR_NO_USER, helper.forgetPassword("bob@mail.example", "en", type));
	}

	@Test(timeout = 20000)
	public void lookupsAnswerEachDeviceItsOwnAddressFromEveryServer() {
		// This device has no owner and 30 valid days, so its lookup result can be told apart from
		// the setUp device's 365.
		m_service.addDevice(null, "SN9", null, "cam9", "192.0.2.9", 37778, "", "", 30);
		DDNSHelper helper = DDNSHelper.getInstance();
		// a name of server type 2 is asked there and completed with its suffix
		DDNSDevice dev = helper.getDeviceByDomainName("cam9" + DDNSHelper.DAHUASTR);
		assertEquals("cam9" + DDNSHelper.DAHUASTR, dev.url);
		assertEquals("192.0.2.9", dev.ip);
		assertEquals(30, dev.validdays);
		dev = helper.getDeviceByDomainName("localhost");
		assertEquals("192.0.2.10", dev.ip);
		assertEquals(365, dev.validdays);
		// a domestic P2P device is found on the domestic server first (type 2 there, 1 on the overseas one)
		assertEquals(2, helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P, "SN4K2X").p2pType);
	}
}
