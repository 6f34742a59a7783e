/*
 * Every test runs against a StandInDvr for user admin with password admin1, logged in by setUp().
 * Results are checked through the SDK's out-parameters, AV_GetLastError and the DVR's state map,
 * which DvrModuleResponder helpers also change. setUp() starts the SDK in the app's files
 * directory and sets its network wait, and tearDown() logs out and stops the DVR. Streaming calls
 * deliver bytes through collect, which queues each chunk in data; text() reads the next chunk as a
 * string, or null after 3 s.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.module.talk.CTalk;
import com.mm.android.avnetsdk.param.*;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetResponse;
import com.mm.android.tplayer.MulticastClient;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.DvrModuleResponder;
import standin.LanDeviceResponder;
import standin.StandInDvr;

/** The SDK's talk, account, door, info, IO, GPS, push, capture and LAN calls against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AVNetSDKModulesTest {
	private StandInDvr dvr;
	private AV_HANDLE login;
	/**
	 * Unbounded queue that listener callbacks fill and the tests drain with timeouts, so a missing
	 * delivery fails or returns null instead of hanging.
	 */
	private final BlockingQueue<byte[]> data = new LinkedBlockingQueue<byte[]>();

	private final IAV_DataListener collect = new IAV_DataListener() {
		public int onData(AV_HANDLE h, byte[] buf, int offset, int len, AV_MediaInfo info, Object user) {
			// Copies only the offset..offset+len slice, so each queued array holds exactly one
			// delivery.
			data.add(Arrays.copyOfRange(buf, offset, offset + len));
			return 0;
		}
	};

	@Before
	public void setUp() {
		AVNetSDK.AV_Startup(RuntimeEnvironment.getApplication().getFilesDir().getPath());
		AV_IN_NetParam net = new AV_IN_NetParam();
		// Bounds how long SDK requests wait on the DVR, which keeps the failing cases short.
		net.nWaitTime = 2000;
		AVNetSDK.AV_SetNetworkParam(net);
		dvr = new StandInDvr("admin", "admin1", 4);
		dvr.start();
		login = login("admin1");
		assertNotNull(login);
	}

	@After
	public void tearDown() {
		// Also runs after callsOnBadOrLoggedOutHandlesFail has already logged out the same handle.
		AVNetSDK.AV_Logout(login);
		dvr.stop();
	}

	private AV_HANDLE login(String password) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = dvr.getPort();
		in.strUsername = "admin";
		in.strPassword = password;
		return AVNetSDK.AV_Login(in, new AV_OUT_Login());
	}

	private String text() throws InterruptedException {
		// Returns null instead of failing, so callers can assert that nothing arrived.
		byte[] b = data.poll(3, TimeUnit.SECONDS);
		return b == null ? null : new String(b);
	}

	@Test
	public void talkCarriesAudioBothWays() throws Exception {
		AV_IN_Talk in = new AV_IN_Talk();
		in.nEncodeType = 2;
		in.nSamplesPerSecond = 8000;
		in.nBitsPerSample = 16;
		in.dataListener = collect;
		AV_HANDLE talk = AVNetSDK.AV_StartTalk(login, in, new AV_OUT_Talk());
		assertNotNull(talk);
		// the device's own audio (the recorder's chunks come back too)
		byte[] heard;
		// Discards chunks of any other length; the loop ends on a match, or with heard null after
		// 3 s with nothing.
		while ((heard = data.poll(3, TimeUnit.SECONDS)) != null && heard.length != DvrModuleResponder.TONE_LEN + 8) {
		}
		assertNotNull(heard);
		// a second client cannot talk while this one does
		AV_HANDLE other = login("admin1");
		// While the first talk is open, StartTalk returns null for the second login.
		assertNull(AVNetSDK.AV_StartTalk(other, in, new AV_OUT_Talk()));
		AVNetSDK.AV_Logout(other);

		byte[] voice = "voice-chunk-0123456789".getBytes();
		((CTalk) talk).onVoiceData(voice, 0, voice.length);
		byte[] echo;
		while ((echo = data.poll(3, TimeUnit.SECONDS)) != null && !Arrays.equals(voice, echo)) {
		}
		assertArrayEquals(voice, echo);
		// The DVR counts the talk bytes it received in "talk.received".
		assertTrue((Integer) dvr.state.get("talk.received") >= voice.length);

		AVNetSDK.AV_StopTalk(talk);
		// Stopping is confirmed when "talk.conn" leaves the DVR's state, polled for up to 2 s.
		for (int i = 0; i < 100 && dvr.state.containsKey("talk.conn"); i++) {
			Thread.sleep(20);
		}
		assertFalse(dvr.state.containsKey("talk.conn"));

		// with no data listener the SDK's own player plays the device's tone (the echoes are silence)
		List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
		// The copy-on-write list lets the loop below iterate while new PCM writes are being added.
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> played.add(pcm);
		ShadowAudioTrack.addAudioDataListener(speaker);
		in.dataListener = null;
		talk = AVNetSDK.AV_StartTalk(login, in, new AV_OUT_Talk());
		assertNotNull(talk);
		boolean loud = false;
		// Up to 150 rounds of 20 ms, about 3 s.
		for (int i = 0; i < 150 && !loud; i++) {
			Thread.sleep(20);
			for (byte[] pcm : played) {
				for (int j = 0; j + 1 < pcm.length && !loud; j += 2) {
					// Reads little-endian 16-bit samples: the low byte is masked to 0..255 and the
					// high byte shifted; for example, bytes 0x10, 0x20 give 0x2010 = 8208, which
					// is above 4000.
					loud = Math.abs((short) ((pcm[j] & 0xFF) | pcm[j + 1] << 8)) > 4000;
				}
			}
		}
		AVNetSDK.AV_StopTalk(talk);
		// The listener is registered statically on the shadow, so it is removed before the assert
		// and cannot stay behind if the assert fails.
		ShadowAudioTrack.removeAudioDataListener(speaker);
		assertTrue(loud);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void userRightsAndPasswordChange() {
		AV_IN_QueryUserInfo q = new AV_IN_QueryUserInfo();
		AV_OUT_QueryUserInfo r = new AV_OUT_QueryUserInfo();
		// Admin must hold MONITOR on channel 3.
		q.authTpe = AuthType.MONITOR;
		q.nChanneID = 3;
		assertTrue(AVNetSDK.AV_QuerryUserInfo(login, q, r));
		assertTrue(r.bHasPermission);

		// A wrong old password, then a mismatched confirmation, then a matching pair that changes
		// the DVR's password, after which a fresh login with new1 succeeds.
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_OldPasswordError, changePassword("wrong", "new1", "new1"));
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_CheckPasswordError, changePassword("admin1", "new1", "new2"));
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_Success, changePassword("admin1", "new1", "new1"));
		assertEquals("new1", dvr.getPassword());
		AV_HANDLE again = login("new1");
		assertNotNull(again);
		AVNetSDK.AV_Logout(again);

		// without the Account right the SDK refuses before asking the device
		((Map<String, List<Integer>>) dvr.state.get("ua.rights")).get("admin").remove(Integer.valueOf(DvrModuleResponder.AUTH_ACCOUNT));
		q.authTpe = AuthType.ACCOUNT;
		assertTrue(AVNetSDK.AV_QuerryUserInfo(login, q, r));
		assertFalse(r.bHasPermission);
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission, changePassword("new1", "x", "x"));
		assertEquals("new1", dvr.getPassword());

		// nor when the device's auth list does not name the right, though the account holds its id
		((Map<String, List<Integer>>) dvr.state.get("ua.rights")).get("admin").add(DvrModuleResponder.AUTH_ACCOUNT);
		dvr.state.put(DvrModuleResponder.UA_UNLISTED, Arrays.asList("Account"));
		assertTrue(AVNetSDK.AV_QuerryUserInfo(login, q, r));
		assertFalse(r.bHasPermission);
		assertEquals(AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission, changePassword("new1", "x", "x"));
	}

	/**
	 * Wraps the three strings in a MODIFY_PASSWORD operation; the call must return true even when
	 * the change is refused, and the outcome is read from out.errorCode.
	 */
	private AV_ModifyPW_ErrorCode changePassword(String old, String pw, String check) {
		AV_IN_ModifyPW pwd = new AV_IN_ModifyPW();
		pwd.oldPassword = old;
		pwd.newPassword = pw;
		pwd.checkPassword = check;
		AV_IN_OperateAccount in = new AV_IN_OperateAccount();
		in.accountTpe = E_AccountType.MODIFY_PASSWORD;
		in.value = pwd;
		AV_OUT_OperateAccount out = new AV_OUT_OperateAccount();
		assertTrue(AVNetSDK.AV_OperateAccount(login, in, out));
		return out.errorCode;
	}

	@Test
	public void doorStationCallState() throws Exception {
		// Queued so the test can wait for the callback; a notification for any other handle is
		// queued as "other device" and fails the equality checks.
		final BlockingQueue<String> states = new LinkedBlockingQueue<String>();
		AV_IN_AttachCallState attach = new AV_IN_AttachCallState();
		attach.target = "0";
		attach.notifyProcess = new IAV_NotifyProcess() {
			public void onNotify(AV_HANDLE talk, String callState, AV_HANDLE device) {
				states.add(device == login ? callState : "other device");
			}
		};
		assertTrue(AVNetSDK.AV_AttachCallState(login, attach, new AV_OUT_AttachCallState()));
		// A ring with call id 7 must bring Ringing within 3 s, and GetCallState must then read
		// Ringing as well.
		DvrModuleResponder.ring(dvr, "7");
		assertEquals("Ringing", states.poll(3, TimeUnit.SECONDS));
		AV_IN_GetCallState get = new AV_IN_GetCallState();
		get.target = "0";
		AV_OUT_GetCallState state = new AV_OUT_GetCallState();
		assertTrue(AVNetSDK.AV_GetCallState(login, get, state));
		assertEquals("Ringing", state.callState);

		AV_IN_OpenDoor door = new AV_IN_OpenDoor();
		door.target = "1";
		// Door 1 is recorded in "door.opened"; door 9 fails with AV_ReturnData_Error, and a
		// non-numeric target fails with AV_Illegal_Param.
		assertTrue(AVNetSDK.AV_OpenDoor(login, door, new AV_OUT_OpenDoor()));
		assertEquals(Collections.singletonList(1), dvr.state.get("door.opened"));
		door.target = "9";
		assertFalse(AVNetSDK.AV_OpenDoor(login, door, new AV_OUT_OpenDoor()));
		assertEquals(AVNetSDK.AV_ReturnData_Error, AVNetSDK.AV_GetLastError());
		door.target = "front";
		assertFalse(AVNetSDK.AV_OpenDoor(login, door, new AV_OUT_OpenDoor()));
		assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());

		AV_IN_Disconnect hangUp = new AV_IN_Disconnect();
		hangUp.target = "0";
		hangUp.callID = "7";
		// Hanging up call 7 brings Hangup; after detaching, a new ring must bring nothing within
		// 300 ms.
		assertTrue(AVNetSDK.AV_VTODisconnect(login, hangUp, new AV_OUT_Disconnect()));
		assertEquals("Hangup", states.poll(3, TimeUnit.SECONDS));

		AV_IN_DetachCallState detach = new AV_IN_DetachCallState();
		detach.target = "0";
		assertTrue(AVNetSDK.AV_DetacgCallState(login, detach, new AV_OUT_DetachCallState()));
		DvrModuleResponder.ring(dvr, "8");
		assertNull(states.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void systemInfoDeviceTypeAndRemoteDevices() {
		AV_IN_SysInfo in = new AV_IN_SysInfo();
		// Type 8 returns the same DEVICE_TYPE_TEXT that AV_GetDeviceType reports.
		in.nType = 8;
		AV_OUT_SysInfo out = new AV_OUT_SysInfo();
		assertTrue(AVNetSDK.AV_QuerrySystemInfo(login, in, out));
		assertEquals(StandInDvr.DEVICE_TYPE_TEXT, out.val);

		AV_OUT_ProductDefinition type = new AV_OUT_ProductDefinition();
		assertTrue(AVNetSDK.AV_GetDeviceType(login, new AV_IN_ProductDefinition(), type));
		assertEquals(StandInDvr.DEVICE_TYPE_TEXT, type.strDeviceType);

		AV_OUT_GetDeviceInfo remote = new AV_OUT_GetDeviceInfo();
		assertTrue(AVNetSDK.AV_GetRemoteDeviceInfo(login, new AV_IN_GetDeviceInfo(), remote));
		// Four remote devices, matching the 4 given to StandInDvr in setUp, the first of type IPC.
		assertEquals(4, remote.remoteDevices.size());
		assertEquals("IPC", ((DeviceInfoGetResponse.RemoteDevice) remote.remoteDevices.get(0)).m_deviceType);
	}

	@Test
	public void ioControl() {
		AV_IN_IOControl set = new AV_IN_IOControl();
		// Opening index 2 of type 1 shows up as the third of four states; index IO_POINTS is
		// refused with AV_ReturnData_Error.
		set.nType = 1;
		set.nIndex = 2;
		set.bOpen = true;
		assertTrue(AVNetSDK.AV_IOControl(login, set));
		AV_IN_QueryIOControlState q = new AV_IN_QueryIOControlState();
		q.nType = 1;
		AV_OUT_QueryIOControlState out = new AV_OUT_QueryIOControlState();
		assertTrue(AVNetSDK.AV_QueryIOControlState(login, q, out));
		assertEquals(Arrays.asList(false, false, true, false), out.states);
		set.nIndex = DvrModuleResponder.IO_POINTS;
		assertFalse(AVNetSDK.AV_IOControl(login, set));
		assertEquals(AVNetSDK.AV_ReturnData_Error, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void gpsAlarmReportsUntilStopped() throws Exception {
		AV_IN_GPS in = new AV_IN_GPS();
		in.dataListener = collect;
		AV_HANDLE gps = AVNetSDK.AV_SendGPSAlarm(login, in, new AV_OUT_GPS());
		assertNotNull(gps);
		// The first report carries the DVR's starting latitude; moveTo(dvr, 2.5, 41.25) yields a
		// longitude printed to six decimals, 2.500000.
		assertTrue(text().contains("Latitude:40.416775"));
		DvrModuleResponder.moveTo(dvr, 2.5, 41.25);
		assertTrue(text().contains("Longitude:2.500000"));
		AVNetSDK.AV_StopGPSAlarm(gps);
		DvrModuleResponder.moveTo(dvr, 3, 42);
		// After stopping, a further move must deliver nothing within 300 ms.
		assertNull(data.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushAlarmRegistersAndStops() {
		AV_IN_PushAlarm in = new AV_IN_PushAlarm();
		in.strRegisterId = "phone-1";
		in.strDevName = "front";
		in.mapPushList = new HashMap();
		in.mapPushList.put("VideoMotion", Arrays.asList(0, 1));
		assertTrue(AVNetSDK.AV_StartPushAlarm(login, in, new AV_OUT_PushAlarm()));
		// The DVR keeps push entries by register id; the map read here is checked again after
		// stopping.
		Map<String, String> entries = (Map<String, String>) dvr.state.get("push.MobilePushNotification");
		assertTrue(entries.get("phone-1").contains("VideoMotion"));

		AV_IN_PushAlarmStop stop = new AV_IN_PushAlarmStop();
		stop.strRegisterId = "phone-1";
		assertTrue(AVNetSDK.AV_StopPushAlarm(login, stop));
		assertFalse(entries.containsKey("phone-1"));
		// A null register id fails with AV_Illegal_Param.
		stop.strRegisterId = null;
		assertFalse(AVNetSDK.AV_StopPushAlarm(login, stop));
		assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void captureTakesAPicture() throws Exception {
		AV_IN_Capture in = new AV_IN_Capture();
		in.nChannelID = 2;
		in.dataListener = collect;
		AV_HANDLE capture = AVNetSDK.AV_CreateCapture(login, in, new AV_OUT_Capture());
		// Returns a non-negative session on success; the picture arrives through collect as one
		// chunk, which ImageIO must decode at 32 pixels wide.
		int session = AVNetSDK.AV_StartCapture(capture);
		assertTrue(session >= 0);
		byte[] jpeg = data.poll(3, TimeUnit.SECONDS);
		assertEquals(32, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		assertTrue(AVNetSDK.AV_StopCapture(capture, session));
		// Stopping the same session a second time fails with AV_ReturnData_Error.
		assertFalse(AVNetSDK.AV_StopCapture(capture, session));
		assertEquals(AVNetSDK.AV_ReturnData_Error, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void callsOnBadOrLoggedOutHandlesFail() {
		// A null handle, and a login handle passed where a capture handle is expected, both give
		// AV_Invalid_Handle.
		assertNull(AVNetSDK.AV_CreateCapture(null, new AV_IN_Capture(), new AV_OUT_Capture()));
		assertEquals(AVNetSDK.AV_Invalid_Handle, AVNetSDK.AV_GetLastError());
		assertEquals(-1, AVNetSDK.AV_StartCapture(login));
		assertEquals(AVNetSDK.AV_Invalid_Handle, AVNetSDK.AV_GetLastError());

		// After logout the handle still exists, but calls on it report AV_DEV_DISCONNECT.
		AVNetSDK.AV_Logout(login);
		assertFalse(AVNetSDK.AV_GetDeviceType(login, new AV_IN_ProductDefinition(), new AV_OUT_ProductDefinition()));
		assertEquals(AVNetSDK.AV_DEV_DISCONNECT, AVNetSDK.AV_GetLastError());
		assertNull(AVNetSDK.AV_StartTalk(login, new AV_IN_Talk(), new AV_OUT_Talk()));
		assertEquals(AVNetSDK.AV_DEV_DISCONNECT, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void lanSearchFindsAndModifiesTheDevice() throws Exception {
		// Points the static multicast interface at loopback; finally sets it back to null so later
		// tests do not inherit it.
		MulticastClient.s_netInterface = LanDeviceResponder.loopback();
		java.util.Random r = new java.util.Random();
		// A random MAC with first byte 02, a locally administered one, so onFindDevice can ignore
		// any other device that answers.
		final String mac = String.format("02:00:%02x:%02x:%02x:%02x", r.nextInt(256), r.nextInt(256), r.nextInt(256), r.nextInt(256));
		LanDeviceResponder lan = new LanDeviceResponder(mac, dvr.getPort(), "DVR", "admin", "admin1");
		lan.start();
		try {
			final BlockingQueue<LanDevice> found = new LinkedBlockingQueue<LanDevice>();
			final BlockingQueue<Integer> finished = new LinkedBlockingQueue<Integer>();
			AV_IN_SearchLanDevice in = new AV_IN_SearchLanDevice();
			in.timeout = 1000;
			// onSearchFinish must report the same id, 5.
			in.id = 5;
			in.searchDeviceListener = new SearchLanDeviceListener() {
				public void onFindDevice(int id, LanDevice d) {
					if (mac.equals(d.MAC)) {
						found.add(d);
					}
				}

				public void onSearchFinish(int id) {
					finished.add(id);
				}
			};
			assertTrue(AVNetSDK.AV_StartSearchLanDevice(in, new AV_OUT_SearchLanDevice()));
			LanDevice d = found.poll(3, TimeUnit.SECONDS);
			assertEquals(dvr.getPort(), d.Port);
			assertEquals(Integer.valueOf(5), finished.poll(3, TimeUnit.SECONDS));

			AV_IN_ModifyLanDevice mod = new AV_IN_ModifyLanDevice();
			mod.lanDevice = d;
			// The responder keeps its old IP when the password is wrong and takes the new one once
			// the password is admin1.
			d.IP = "127.0.0.2";
			d.UserName = "admin";
			d.Password = "wrong";
			assertFalse(AVNetSDK.AV_ModifyLanDevice(mod, new AV_OUT_ModifyLanDevice()));
			assertEquals("127.0.0.1", lan.ip);
			d.Password = "admin1";
			assertTrue(AVNetSDK.AV_ModifyLanDevice(mod, new AV_OUT_ModifyLanDevice()));
			assertEquals("127.0.0.2", lan.ip);
			AVNetSDK.AV_StopSearchLanDevice();
		} finally {
			lan.stop();
			MulticastClient.s_netInterface = null;
		}
	}

	@Test
	public void aLanModifyWithoutAStartedSearchFails() {
		// Ensures no search is active; the modify then fails with AV_NET_WAIT_TIMEOUT.
		AVNetSDK.AV_StopSearchLanDevice();
		AV_IN_ModifyLanDevice mod = new AV_IN_ModifyLanDevice();
		mod.lanDevice = new LanDevice();
		mod.lanDevice.MAC = "02:00:00:00:00:01";
		assertFalse(AVNetSDK.AV_ModifyLanDevice(mod, new AV_OUT_ModifyLanDevice()));
		assertEquals(AVNetSDK.AV_NET_WAIT_TIMEOUT, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void aLiveRecordOnNoHandleFails() {
		// startRecord on the getReaplayMdl module with a null handle fails with AV_Illegal_Param.
		assertFalse(CManager.instance().getReaplayMdl().startRecord(null, new AV_IN_StartRecord(), new AV_OUT_StartRecord()));
		assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
	}
}
