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
	private final SoapLookupService m_service = new SoapLookupService();

	@Before
	public void setUp() throws Exception {
		m_service.addDevice(MAIL, "SN4K2X", "DHP2P", "localhost", 37777, "admin", "secret");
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

		assertEquals(0, helper.updatePassword("pw1", MAIL, "pw2", type));
		assertEquals(SoapLookupService.ERR_PASSWORD, helper.getDDNSDeviceList(MAIL, "pw1", list, type));
		assertEquals(0, helper.forgetPassword(MAIL, "en", type));
		assertEquals(SoapLookupService.ERR_NO_USER, helper.forgetPassword("bob@mail.example", "en", type));
	}
}
