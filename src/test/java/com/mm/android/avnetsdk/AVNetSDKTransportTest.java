/*
 * Drives AVNetSDK end to end against a StandInDvr on localhost. setUp starts the SDK with an 800
 * ms network wait, starts a four-channel device and logs in as admin; tearDown logs out and stops
 * the device, so each test begins with one live login in the login field. Media reaches the
 * packets queue through the collect listener, and callbacks reach the events queue as short
 * strings through the network, player and download listeners. nextPacketOf and nextEvent drain
 * these queues with a timeout, skipping entries of other channels or prefixes. Device-side effects
 * are read from the command logs StandInDvr keeps, polled in short sleeps because several commands
 * get no reply.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.avnetsdk.param.*;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStartRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.MediaRequest;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicSurfaceView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInDvr;

/** The app's SDK jobs (login, live view, multi-view, playback, PTZ) and the transport rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVNetSDKTransportTest {
	/**
	 * Network wait handed to the SDK in setUp; the timeout test checks that a login to a device
	 * that never answers takes at least this long.
	 */
	private static final int WAIT = 800;
	private StandInDvr dvr;
	private AV_HANDLE login;
	/**
	 * Each entry copies the slice from offset to offset+len of the callback buffer, so later
	 * writes to that buffer cannot change a queued packet.
	 */
	private final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
	/**
	 * Callback results as text, such as "session false", "finished", "records 1 from ..." and
	 * "downloaded n"; every listener shares this queue, so readers filter by prefix.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	private final IAV_DataListener collect = new IAV_DataListener() {
		public int onData(AV_HANDLE h, byte[] buf, int offset, int len, AV_MediaInfo info, Object user) {
			packets.add(Arrays.copyOfRange(buf, offset, offset + len));
			return 0;
		}
	};

	private final INetworkListener network = new INetworkListener() {
		public int onConnectStatus(AV_HANDLE session, boolean bConnected, AV_HANDLE device, Object user) {
			events.add("session " + bConnected);
			return 0;
		}
	};

	private final IPlayerEventListener player = new IPlayerEventListener() {
		public void onNotSupportedEncode(AV_HANDLE h) {
		}

		public int onPlayPos(AV_HANDLE h, AV_PlayPosInfo pos, Object user) {
			return 0;
		}

		public void playBackFinish(AV_HANDLE h) {
			events.add("finished");
		}

		public void onPlayEvent(AV_HANDLE h, PlayEvent e) {
		}

		public void onResolutionChange(AV_HANDLE h, int w, int hgt) {
		}

		public void onFrameLost(AV_HANDLE h) {
		}

		// Logs the record count and the start time's toString form, which the playback test
		// compares as text.
		public void onRecordInfo(int window, AV_Time start, AV_Time end, List list) {
			events.add("records " + list.size() + " from " + start);
		}
	};

	@Before
	public void setUp() {
		// A false return from AV_Startup fails setup before any device is started.
		assertTrue(AVNetSDK.AV_Startup(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		AV_IN_NetParam net = new AV_IN_NetParam();
		net.nWaitTime = WAIT;
		AVNetSDK.AV_SetNetworkParam(net);
		dvr = new StandInDvr("admin", "admin1", 4);
		dvr.start();
		// No status listener here; tests that need error codes or connection events log in again
		// themselves.
		login = login(dvr.getPort(), "admin1", new AV_OUT_Login(), null);
		assertNotNull(login);
	}

	@After
	public void tearDown() {
		// Releases whatever the fields hold when the test ends; the multi-view test replaces both
		// dvr and login, so its own login and device are the ones released.
		AVNetSDK.AV_Logout(login);
		dvr.stop();
	}

	private static AV_HANDLE login(int port, String password, AV_OUT_Login out, ConnectStatusListener listener) {
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = port;
		in.strUsername = "admin";
		in.strPassword = password;
		in.connStatusListener = listener;
		return AVNetSDK.AV_Login(in, out);
	}

	private static BasicSurfaceView view() {
		// A player view on the Robolectric application with an empty attribute set; passing one as
		// playView sends the stream to the player.
		return new BasicSurfaceView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	/** The next live packet (whole, with its header) of the channel, or null. */
	private byte[] nextPacketOf(int channel) throws InterruptedException {
		byte[] p;
		// Byte 8 of a packet's header holds its channel, and packets of other channels are
		// dropped. The loop ends with null once no packet arrives for 3 s, so a stream that
		// stopped or never started gives null instead of blocking.
		while ((p = packets.poll(3, TimeUnit.SECONDS)) != null && (p[8] & 0xFF) != channel) {
		}
		return p;
	}

	private String nextEvent(String prefix) throws InterruptedException {
		String e;
		// Waits up to 15 s per event, long enough for a lost connection or a playback end to be
		// noticed. Events with other prefixes are discarded for good, so a later call cannot find
		// them.
		while ((e = events.poll(15, TimeUnit.SECONDS)) != null && !e.startsWith(prefix)) {
		}
		return e;
	}

	@Test
	public void logsInAndOutAndRefusesAWrongPassword() {
		AV_OUT_Login out = new AV_OUT_Login();
		// The same out is reused for the right login below; the checks read what that successful
		// login wrote.
		assertNull(login(dvr.getPort(), "wrong", out, null));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Password, out.emErrorCode);

		AV_HANDLE h = login(dvr.getPort(), "admin1", out, null);
		assertNotNull(h);
		assertEquals(4, out.nChannelCount);
		assertEquals(StandInDvr.PROTOCOL_VERSION, out.nProtocolVersion);
		assertTrue(out.isSupportPreview);
		// After logout the handle is stale: querying system info through it fails and sets the
		// last error to AV_Invalid_Handle.
		AVNetSDK.AV_Logout(h);
		AV_IN_SysInfo in = new AV_IN_SysInfo();
		in.nType = 1;
		assertFalse(AVNetSDK.AV_QuerrySystemInfo(h, in, new AV_OUT_SysInfo()));
		assertEquals(AVNetSDK.AV_Invalid_Handle, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void aLongDeviceTypeTextInTheLoginReplyIsRead() {
		// A 32-byte header plus a 130-byte body, with the length field at byte 4 set to 130. The
		// device type text fills the whole body, and the check is that all 130 characters are
		// kept.
		byte[] reply = new byte[32 + 130];
		reply[4] = (byte) 130;
		reply[12] = (byte) 255;
		Arrays.fill(reply, 32, reply.length, (byte) 'N');
		LoginResponse login = new LoginResponse();
		assertTrue(login.Deserialize(reply));
		assertEquals(130, login.getM_stuDevInfo().szDevType.length());
	}

	@Test
	public void textRequestsCarryAsciiDigitsInAnyLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Thai locale with Thai digits, under which locale-sensitive number formatting writes
		// non-ASCII digits. The asserts need ASCII digits in each header line, and finally
		// restores the default so later tests are unaffected.
		Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
		try {
			DownloadFileStartRequest download = new DownloadFileStartRequest();
			download.mProtocalVer = 6;
			download.m_recordInfo = new RecordFileInfo();
			// Channel id 2 is written as "channel:3" below, one more than the id given.
			download.m_nChannelID = 2;
			// The first request asks for one channel, the second for the multi-view (channel -1,
			// split 4), the third for a file download.
			String[] asked = {body(new MediaRequest(2, 3, 1, 7, 0, -1, 0).Serialize()),
					body(new MediaRequest(2, -1, 1, 7, 0, 4, 1).Serialize()), body(download.Serialize())};
			assertTrue(asked[0], asked[0].contains("channel:3\r\n") && asked[0].endsWith("stream:0\r\n\r\n"));
			assertTrue(asked[1], asked[1].endsWith("SplitType:4\r\nConnectionID:7\r\nSubMode:1\r\n\r\n"));
			assertTrue(asked[2], asked[2].contains("channel:3\r\n") && asked[2].endsWith("IsTime:0\r\n\r\n"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The text after the 32-byte header, as long as the header's length field says. */
	private static String body(byte[] request) throws Exception {
		// ExtByte.DINT reads the length field at byte 4; the body is decoded as US-ASCII, so any
		// non-ASCII digit would not match the expected text.
		return new String(request, 32, ExtByte.DINT(request, 4), "US-ASCII");
	}

	@Test
	public void liveViewOfAChannelWithAudio() throws Exception {
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		in.nChannelID = 2;
		in.dataListener = collect;
		AV_HANDLE play = AVNetSDK.AV_RealPlay(login, in, new AV_OUT_RealPlay());
		assertNotNull(play);
		byte[] p = nextPacketOf(2);
		assertNotNull(p);
		// Packets reach the data listener whole, header included; only the first byte is checked.
		assertEquals(0xBC, p[0] & 0xFF);
		assertTrue(AVNetSDK.AV_StopRealPlay(play));
		// The 200 ms lets packets already in flight land before clearing, so the 300 ms empty poll
		// shows that nothing arrives after the stop.
		Thread.sleep(200);
		packets.clear();
		assertNull(packets.poll(300, TimeUnit.MILLISECONDS));

		// with a view the stream goes to the player, whose sound can be switched
		in.playView = view();
		play = AVNetSDK.AV_RealPlay(login, in, new AV_OUT_RealPlay());
		assertNotNull(play);
		assertTrue(AVNetSDK.AV_OpenAudio(play));
		// true only once the stream has carried sound
		boolean closed = false;
		// Up to 300 rounds of 20 ms, about 6 s. Each round tries to close; while closing fails,
		// opening must still succeed, which leaves audio open for the next try.
		for (int i = 0; i < 300 && !closed; i++) {
			Thread.sleep(20);
			closed = AVNetSDK.AV_CloseAudio(play);
			assertTrue(closed || AVNetSDK.AV_OpenAudio(play));
		}
		assertTrue(closed);
		assertTrue(AVNetSDK.AV_StopRealPlay(play));
		// After the stop the handle accepts neither audio nor a second stop.
		assertFalse(AVNetSDK.AV_OpenAudio(play));
		assertFalse(AVNetSDK.AV_StopRealPlay(play));
	}

	@Test
	public void multiViewComesAsTheChannelAfterTheLastWithThePictureOfItsSplitAndPage() throws Exception {
		// This test needs eight channels, so it drops setUp's login and device and puts new ones
		// in the fields for tearDown to release.
		AVNetSDK.AV_Logout(login);
		dvr.stop();
		dvr = new StandInDvr("admin", "admin1", 8);
		// start() returns the listening port, used here in place of getPort().
		login = login(dvr.start(), "admin1", new AV_OUT_Login(), null);
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		// Channel -1 asks for the multi-view, whose packets come on channel 8, one past the last
		// of channels 0 to 7.
		in.nChannelID = -1;
		in.dataListener = collect;
		// split and page asked: 4 page 0, 4 page 1, 8 page 0; the picture's pixels, a channel each
		int[] asked = {4, 0, 4, 1, 8, 0};
		String[] pictures = new String[3];
		for (int i = 0; i < 3; i++) {
			in.previewNo = asked[2 * i];
			in.previewType = asked[2 * i + 1];
			AV_HANDLE play = AVNetSDK.AV_RealPlay(login, in, new AV_OUT_RealPlay());
			assertNotNull(play);
			byte[] p = nextPacketOf(8);
			assertNotNull(p);
			// Byte 46 gives the picture's byte count and the bytes start at 48; Arrays.toString
			// renders them as "[a, b, ...]" for the string checks below.
			pictures[i] = Arrays.toString(Arrays.copyOfRange(p, 48, 48 + (p[46] & 0xFF)));
			// Stopping, waiting and clearing before the next request keeps a late packet of this
			// split from being read as the next split's picture.
			assertTrue(AVNetSDK.AV_StopRealPlay(play));
			Thread.sleep(200);
			packets.clear();
		}
		// Split 4, page 0 carries twelve bytes, three for each of its four channels.
		assertEquals(4 * 3, pictures[0].split(",").length);
		assertFalse(pictures[0].equals(pictures[1]));
		// Joins the two four-channel pictures: "[a, b]" becomes "[a, b, " and "[c, d]" loses its
		// bracket, giving "[a, b, c, d]". So split 8, page 0 shows page 0's channels followed by
		// page 1's.
		assertEquals(pictures[0].replace("]", ", ") + pictures[1].substring(1), pictures[2]);
	}

	@Test
	public void playbackByTimeWithSeekPauseSpeedAndStop() throws Exception {
		// One 40 s recording on channel 1 starting at 10:00:00; the window from 9:59 to 10:30
		// holds it whole.
		dvr.addRecording(1, 2024, 5, 6, 10, 0, 0, 40);
		AV_IN_PlayBackByTime in = new AV_IN_PlayBackByTime();
		in.nChannelID = 1;
		in.stuStartTime = new AV_Time(2024, 5, 6, 9, 59, 0, 0);
		in.stuEndTime = new AV_Time(2024, 5, 6, 10, 30, 0, 0);
		in.playView = view();
		in.playerEventListener = player;
		AV_HANDLE play = AVNetSDK.AV_PlayBackByTime(login, in, new AV_OUT_PlayBackByTime());
		assertNotNull(play);
		// Before playing, the player lists the window's records: one record, shown by its start.
		assertEquals("records 1 from 20240506_100000", nextEvent("records"));
		// A speed set as 1 reads back as 2.
		assertTrue(AVNetSDK.AV_SetPlaySpeed(play, 1));
		assertEquals(2, AVNetSDK.AV_getPlaySpeed(play));
		AV_IN_Pause pause = new AV_IN_Pause();
		// A new AV_IN_Pause pauses as constructed; clearing bPause then resumes, and the device
		// logs pause, then resume.
		assertTrue(AVNetSDK.AV_PausePlayBack(play, pause, new AV_OUT_Pause()));
		pause.bPause = false;
		assertTrue(AVNetSDK.AV_PausePlayBack(play, pause, new AV_OUT_Pause()));
		AV_IN_Seek seek = new AV_IN_Seek();
		seek.stuPlayPos = new AV_Time(2024, 5, 6, 10, 0, 20, 0);
		// Seeks 20 s into the 40 s record and returns 0. The remaining 20 s then play to the
		// record's end, which raises the finished event.
		assertEquals(0, AVNetSDK.AV_SeekPlayBack(play, seek, new AV_OUT_Seek()));
		assertEquals("finished", nextEvent("finished"));
		// flow control and the file's end send controls of their own; the user's come in order among them
		List<String> asked = dvr.getDownloadCommands();
		// The pattern allows other commands between the three, provided pause, resume and seek:20
		// for channel 1 appear in that order.
		assertTrue(asked.toString(), asked.toString().matches(".*1:pause, .*1:resume, .*1:seek:20, .*"));
		AVNetSDK.AV_StopPlayBack(play);
		// Waits up to 2 s, in 20 ms steps, for the device to log anything after the stop.
		for (int i = 0; i < 100 && dvr.getDownloadCommands().size() == asked.size(); i++) {
			Thread.sleep(20);
		}
		List<String> after = dvr.getDownloadCommands();
		// Exactly one command follows the stop call: the stop for channel 1.
		assertEquals(Arrays.asList("1:stop"), after.subList(asked.size(), after.size()));
	}

	@Test
	public void recordListHoldsTheRecordsOverlappingTheWindowPageByPage() throws Exception {
		// The two-hour record from 9:00 runs to 11:00, so it overlaps the window that starts at
		// 10:00. The 17 one-minute records start from 11:00 through 11:16, the last still before
		// the window's end at 11:16:30.
		dvr.addRecording(1, 2024, 5, 6, 9, 0, 0, 7200);
		for (int i = 0; i < 17; i++) {
			dvr.addRecording(1, 2024, 5, 6, 11, i, 0, 60);
		}
		AV_IN_QueryRecordInfo in = new AV_IN_QueryRecordInfo();
		in.nChannelID = 1;
		in.stuStartTime = new AV_Time(2024, 5, 6, 10, 0, 0, 0);
		in.stuEndTime = new AV_Time(2024, 5, 6, 11, 16, 30, 0);
		AV_OUT_QueryRecordInfo out = new AV_OUT_QueryRecordInfo();
		assertTrue(AVNetSDK.AV_GetPlayBackRecordList(login, in, out));
		// a full page of 16 asks for the next one, which holds the last two
		assertEquals(18, out.recordFileList.size());
		// Records come in start order: the 9:00 record first, the 11:16 one at index 17.
		assertEquals("20240506_090000", ((RecordFileInfo) out.recordFileList.get(0)).startTime.toString());
		assertEquals("20240506_111600", ((RecordFileInfo) out.recordFileList.get(17)).startTime.toString());
		in.stuStartTime = new AV_Time(2024, 5, 6, 12, 0, 0, 0);
		in.stuEndTime = new AV_Time(2024, 5, 6, 12, 30, 0, 0);
		// A window with no records returns false and sets AV_NO_Record.
		assertFalse(AVNetSDK.AV_GetPlayBackRecordList(login, in, out));
		assertEquals(AVNetSDK.AV_NO_Record, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void aListedRecordDownloadsIntoItsFileUntilStopped() throws Exception {
		// Three records, running 9:00 to 11:00, 11:00 to 11:20 and 11:20 to 11:40; the window from
		// 10:50 to 11:30 overlaps all three.
		dvr.addRecording(1, 2024, 5, 6, 9, 0, 0, 7200);
		dvr.addRecording(1, 2024, 5, 6, 11, 0, 0, 1200);
		dvr.addRecording(1, 2024, 5, 6, 11, 20, 0, 1200);
		final BlockingQueue<List> lists = new LinkedBlockingQueue<List>();
		AV_IN_PlayBackByTime in = new AV_IN_PlayBackByTime();
		in.nChannelID = 1;
		in.stuStartTime = new AV_Time(2024, 5, 6, 10, 50, 0, 0);
		in.stuEndTime = new AV_Time(2024, 5, 6, 11, 30, 0, 0);
		in.bAutoDown = false;
		// CPlayBack makes the folders relative to the working folder (the device's is /)
		java.io.File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// FilePath is the files folder relative to the working directory, ending in a slash; the
		// download lands in that folder, named by the record's start with .dav.
		in.FilePath = new java.io.File("").getAbsoluteFile().toPath().relativize(dir.toPath()) + "/";
		in.downLoadListener = new IDownloadListener() {
			public void onDownPos(int nTotal, int nIndex) {
				events.add("downloaded " + nIndex);
			}

			public void onRecordInfo(Object user, AV_Time start, AV_Time end, List list) {
				lists.add(list);
			}
		};
		AV_HANDLE play = AVNetSDK.AV_PlayBackByTime(login, in, new AV_OUT_PlayBackByTime());
		assertNotNull(play);
		// poll() does not wait, so the list must already have reached onRecordInfo when
		// AV_PlayBackByTime returns; otherwise records is null and size() throws.
		List records = lists.poll();
		assertEquals(3, records.size());
		// The 11:00 record, second in start order.
		RecordFileInfo second = (RecordFileInfo) records.get(1);
		assertTrue(AVNetSDK.AV_StartDownloadFile(login, second));
		java.io.File file = new java.io.File(dir, "20240506_110000.dav");
		// Waits up to 2 s for the first bytes to be written.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			Thread.sleep(20);
		}
		// The command count so far marks the index where the stop must appear.
		int nAsked = dvr.getDownloadCommands().size();
		assertTrue(AVNetSDK.AV_StopDownloadFile(play));
		for (int i = 0; i < 100 && dvr.getDownloadCommands().size() == nAsked; i++) {
			Thread.sleep(20);
		}
		assertEquals("1:stop", dvr.getDownloadCommands().get(nAsked));
		// the file holds the record's stream, whose first frame is timed at the record's start
		byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
		// The four bytes at offset 10 of the file hold the first frame's time, which must equal
		// the record's start in ProtocolDefine.getSeconds form.
		assertEquals(com.mm.android.avnetsdk.protocolstack.ProtocolDefine.getSeconds(second.startTime),
				com.mm.android.avnetsdk.utilty.ExtByte.DINT(data, 10));
		assertTrue(AVNetSDK.AV_isFilePlayAble(file.getPath()));
		// stopped, it never reaches the record's end
		assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
		// Overwriting the file with text that holds no frame makes the same check fail.
		java.nio.file.Files.write(file.toPath(), "no frames".getBytes("US-ASCII"));
		assertFalse(AVNetSDK.AV_isFilePlayAble(file.getPath()));
		// the record's file stays open until the playback stops
		assertTrue(isOpen(file));
		AVNetSDK.AV_StopPlayBack(play);
		assertFalse(isOpen(file));
	}

	/** Whether this process holds the file open. */
	private static boolean isOpen(java.io.File file) throws java.io.IOException {
		// Canonical path, so it compares equal with the resolved link targets even if the files
		// folder is reached through a symbolic link.
		java.nio.file.Path path = file.getCanonicalFile().toPath();
		// Each entry of /proc/self/fd is a link from one of this process's descriptors to what it
		// has open; this folder exists on Linux.
		for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles()) {
			try {
				if (path.equals(java.nio.file.Files.readSymbolicLink(fd.toPath()))) {
					return true;
				}
			} catch (java.io.IOException e) {
				// closed meanwhile
			}
		}
		return false;
	}

	@Test
	public void ptzCommandsReachTheDevice() throws Exception {
		AV_IN_PTZ in = new AV_IN_PTZ();
		in.nChannelID = 1;
		// Type 2 with nParam2 4 on channel 1; the device log echoes channel 1, type 2 and 4, then
		// start or stop.
		in.nType = 2;
		in.nParam2 = 4;
		assertTrue(AVNetSDK.AV_ControlPTZ(login, in, new AV_OUT_PTZ()));
		// The same command with bStop set is logged as a stop.
		in.bStop = true;
		assertTrue(AVNetSDK.AV_ControlPTZ(login, in, new AV_OUT_PTZ()));
		// the commands have no reply: wait until the device has read both
		for (int i = 0; i < 100 && dvr.getPtzCommands().size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("1:2:0:4:start", "1:2:0:4:stop"), dvr.getPtzCommands());
		in.nChannelID = 4;
		// Channel 4 is past the last channel (0 to 3) of the four-channel device.
		assertFalse(AVNetSDK.AV_ControlPTZ(login, in, new AV_OUT_PTZ()));
		assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void aLostConnectionIsToldToTheLoginAndItsSessions() throws Exception {
		ConnectStatusListener status = new ConnectStatusListener() {
			public int onConnectStatus(AV_HANDLE dev, boolean connected, String ip, int port, Object user) {
				events.add("device " + connected);
				return 0;
			}
		};
		// A second login that has a status listener, unlike setUp's login.
		AV_HANDLE h = login(dvr.getPort(), "admin1", new AV_OUT_Login(), status);
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		in.dataListener = collect;
		in.netWorkListener = network;
		// A session on that login, whose network listener feeds the "session" events.
		assertNotNull(AVNetSDK.AV_RealPlay(h, in, new AV_OUT_RealPlay()));
		// nextEvent drops entries of other prefixes, so the session event must come after the
		// device event; otherwise it is discarded and the second wait fails.
		dvr.stop();
		assertEquals("device false", nextEvent("device"));
		assertEquals("session false", nextEvent("session"));
		// Once the connection is lost, the login can no longer open a session.
		assertNull(AVNetSDK.AV_RealPlay(h, in, new AV_OUT_RealPlay()));
	}

	@Test
	public void aDeviceThatDoesNotAnswerTimesOutAndAClosedPortCannotConnect() throws Exception {
		// Backlog of 1 and no accept: the connection completes in the kernel queue, but nothing
		// ever answers, so the login waits for a reply that never comes.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			AV_OUT_Login out = new AV_OUT_Login();
			long start = System.currentTimeMillis();
			assertNull(login(silent.getLocalPort(), "admin1", out, null));
			assertEquals(AV_Login_ErrorCode.AV_Login_Error_Timeout, out.emErrorCode);
			// The timeout comes no sooner than WAIT ms.
			assertTrue(System.currentTimeMillis() - start >= WAIT);
		} finally {
			silent.close();
		}
		AV_OUT_Login out = new AV_OUT_Login();
		// The port now has no listener, so the connection itself is refused.
		assertNull(login(silent.getLocalPort(), "admin1", out, null));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
	}
}
