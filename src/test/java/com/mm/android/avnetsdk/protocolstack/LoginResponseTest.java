package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInDvr;

/** The login request and the reply LoginResponse reads, against the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginResponseTest {
	private StandInDvr dvr;

	@Before
	public void setUp() {
		dvr = new StandInDvr("admin", "secret", 4);
		dvr.start();
	}

	@After
	public void tearDown() {
		dvr.stop();
	}

	private LoginResponse login(String user, String password) throws Exception {
		Socket s = new Socket("127.0.0.1", dvr.getPort());
		try {
			s.setSoTimeout(5000);
			LoginRequest req = new LoginRequest();
			req.setUsername(user);
			req.setPassword(password);
			req.setRandom("1");
			s.getOutputStream().write(req.Serialize());
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[32];
			in.readFully(head);
			byte[] reply = new byte[32 + ExtByte.DINT(head, 4)];
			System.arraycopy(head, 0, reply, 0, 32);
			in.readFully(reply, 32, reply.length - 32);
			LoginResponse resp = new LoginResponse();
			resp.Deserialize(reply);
			return resp;
		} finally {
			s.close();
		}
	}

	@Test
	public void theRightPasswordIsAcceptedWithTheDevicesChannelsAndVersion() throws Exception {
		LoginResponse resp = login("admin", "secret");
		assertTrue(resp.isLoginSuccess());
		assertEquals(4, resp.getM_stuDevInfo().channelcount);
		assertEquals(4, resp.getM_stuDevInfo().protocol_version);
		assertTrue(ExtByte.DINT(resp.getM_stuDevInfo().sessionId, 0) != 0);
	}

	@Test
	public void aWrongPasswordIsRefusedAsAPasswordError() throws Exception {
		LoginResponse resp = login("admin", "wrong");
		assertFalse(resp.isLoginSuccess());
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, ParamHelper.loginErrorConvert(resp.getM_resultCode()));
	}
}
