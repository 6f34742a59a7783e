/*
 * Exercises the device connection against a loopback ServerSocket that acts as the device. A
 * helper thread reads one request and writes a prepared reply, optionally cut into pieces with
 * pauses, so the client must rebuild packets from partial reads. The tests push operations and
 * check four things: a reply reaches the waiting operation of its type, an unanswered wait times
 * out, a sub connection is kept only on a positive acknowledgement, and a failed connect is
 * written to the log file. setUp opens a fresh server for every test and tearDown closes it.
 */
package com.mm.android.avnetsdk.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.dahua.utility.LogHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How the connection cuts packets from the stream and how replies and acknowledgements find their waiter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTcpSocketTest {
	/**
	 * Loopback listener the client connects to; its port is chosen by the system.
	 */
	private ServerSocket server;

	@Before
	public void setUp() throws IOException {
		server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
		// Accept gives up after 5 seconds instead of blocking a test forever when no client
		// arrives.
		server.setSoTimeout(5000);
	}

	@After
	public void tearDown() throws IOException {
		server.close();
	}

	/** Reads one whole request from the peer and answers with the given bytes, cut into pieces. */
	private static Thread answer(final Socket peer, final byte[] reply, final int... cuts) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(peer.getInputStream());
					byte[] header = new byte[ProtocolDefine.HEADER_LEN];
					in.readFully(header);
					// The body length is taken from byte 4 of the header as one unsigned byte, so
					// this reader only handles requests whose body fits in that byte.
					in.readFully(new byte[header[4] & 0xFF]);
					OutputStream out = peer.getOutputStream();
					int from = 0;
					// Cuts are absolute offsets into reply and must rise; each piece ends at the
					// next cut, and a 50 ms pause lets the client read it alone before the rest
					// arrives.
					for (int cut : cuts) {
						out.write(reply, from, cut - from);
						out.flush();
						from = cut;
						Thread.sleep(50);
					}
					// Whatever follows the last cut is sent in one piece; with no cuts the whole
					// reply goes at once.
					out.write(reply, from, reply.length - from);
					out.flush();
				} catch (Exception e) {
					// the test fails on the missing reply
				}
			}
		});
		t.start();
		return t;
	}

	private static byte[] sysInfoReply(int type, String body) {
		byte[] p = ProtocolDefine.packet(ProtocolDefine.ACK_SYSINFO, body.getBytes());
		// The type byte decides which pending operation the reply belongs to.
		p[ProtocolDefine.SYSINFO_OFF_TYPE] = (byte) type;
		return p;
	}

	@Test
	public void aReplyCutAnywhereFindsTheOperationOfItsTypeAndOthersAreDropped() throws Exception {
		CDevice device = new CDevice();
		assertEquals(0, device.getMainSocket().connect("127.0.0.1", server.getLocalPort(), 1000));
		Socket peer = server.accept();
		// first an answer to a type nobody asked (type 1), then the one asked (type 8)
		byte[] other = sysInfoReply(1, "12345678");
		byte[] mine = sysInfoReply(8, "DVR");
		byte[] both = new byte[other.length + mine.length];
		System.arraycopy(other, 0, both, 0, other.length);
		System.arraycopy(mine, 0, both, other.length, mine.length);
		// Cuts at 5, other.length+20 and other.length+33 split the first packet's header and then
		// the second packet twice, so both framing and the type match are tested across reads.
		Thread t = answer(peer, both, 5, other.length + 20, other.length + 33);

		SysInfoRequest request = new SysInfoRequest(8, null);
		COperate op = new COperate(OpType.REQ_SI_DEVICE_VERSION);
		op.setSRPDU(request, request);
		// 0 means the type-8 reply arrived within 3 seconds; the type-1 reply before it had no
		// waiter and was dropped.
		assertEquals(0, device.pushOperate(op, 3000));
		assertEquals("DVR", new String(request.m_body, "utf-8"));
		t.join(3000);

		// no reply: the wait ends after its time with nothing
		COperate late = new COperate(OpType.REQ_SI_DEVICE_ATTR);
		late.setSRPDU(new SysInfoRequest(1, null), new SysInfoRequest(1, null));
		// Nothing answers type 1 now, so the wait ends after 200 ms with -1.
		assertEquals(-1, device.pushOperate(late, 200));
		device.clean();
		peer.close();
	}

	@Test
	public void aSubConnectionCountsOnlyWhenTheDeviceAcknowledgesIt() throws Exception {
		CDevice device = new CDevice();
		Afk_dvrdevice_info info = new Afk_dvrdevice_info();
		info.protocol_version = 6;
		info.channelcount = 4;
		info.sessionId = new byte[] {1, 2, 3, 4};
		// Points the device at the local server, so the sub connection dials it.
		device.updateDeviceInfo(info, "127.0.0.1", server.getLocalPort(), "admin", "admin1");
		Afk_connect_param_t param = new Afk_connect_param_t();
		param.strSevIp = "127.0.0.1";
		param.nSevPort = server.getLocalPort();

		// An acknowledgement with no body; its byte 8 is left at zero for the accepted case.
		byte[] ack = ProtocolDefine.packet(ProtocolDefine.CMD_SUBCONN_REG, null);
		Thread accept = acceptAndAnswer(ack);
		assertTrue(CManager.instance().getDeviceMdl().createOneSubConnect(device, param, 3, true, null));
		assertNotNull(device.getSubTcpSocket(3));
		accept.join(3000);

		// With byte 8 set to 1, the same acknowledgement is a refusal: the connect returns false
		// and no socket is stored for channel 2.
		ack[8] = 1;
		accept = acceptAndAnswer(ack);
		assertFalse(CManager.instance().getDeviceMdl().createOneSubConnect(device, param, 2, true, null));
		assertNull(device.getSubTcpSocket(2));
		accept.join(3000);
		device.clean();
	}

	private Thread acceptAndAnswer(final byte[] reply) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Socket peer = server.accept();
					// Answers with a copy, so a later change to the caller's array cannot alter a
					// reply still being sent; the join bounds the wait before the peer is closed.
					answer(peer, reply.clone()).join(3000);
					peer.close();
				} catch (Exception e) {
					// the test fails on the missing acknowledgement
				}
			}
		});
		t.start();
		return t;
	}

	/** With file logging on, a failed connect is written to the day's file in the save path, whose folders are made. */
	@Test
	public void aFailedConnectIsLoggedToTheFileInTheSavePath() throws Exception {
		int port = server.getLocalPort();
		// Closing the server first leaves the port with no listener, so the connect is refused.
		server.close();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/sdk");
		// The log file is named by the current day followed by Log.txt.
		String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "Log.txt";
		LogHelper.setLogMode(true, false, true);
		try {
			LogHelper.setLogSavePath(dir.getPath());
			assertEquals(-1, new CTcpSocket().connect("127.0.0.1", port, 1000));
			assertTrue(new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8")
					.contains("connect 127.0.0.1:" + port + " failed"));
			// a path of one folder under the root
			LogHelper.setLogSavePath("/tmp");
			// The connect still fails with -1 when the save path is a top-level folder.
			assertEquals(-1, new CTcpSocket().connect("127.0.0.1", port, 1000));
		} finally {
			// Logging is turned off and the /tmp file removed even when an assertion fails, so
			// later tests do not write logs.
			LogHelper.setLogMode(false, false, false);
			new File("/tmp", name).delete();
		}
	}
}
