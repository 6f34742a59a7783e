// Stand-in for the DVR (a network video recorder device) that AVNetSDK logs into. A small TCP
// server on 127.0.0.1 speaking protocol version 4 (one connection per login, no sessions, no
// sub-connections), with the packet layouts of protocolstack.ProtocolDefine, which the SDK's PDUs
// use too. Its media is a sample stream it makes itself. Frames it does not handle go to
// DvrConfigResponder, then DvrModuleResponder; what none answers is ignored.
package standin;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInDvr {
	public static final int PROTOCOL_VERSION = 4;
	/** Login reply byte 12: 7 is a DVR type (the SDK then asks sys-info 8, answered "DVR"). */
	public static final int DEVICE_TYPE = 7;
	public static final String DEVICE_TYPE_TEXT = "DVR";
	/** The pause between sample media packets. */
	public static final int SEND_PERIOD_MS = 20;
	/** A playback file is sent as one packet per recorded second, at most this many. */
	public static final int MAX_PLAYBACK_PACKETS = 50;

	// Commands and offsets that the SDK writes and reads as literals (ProtocolDefine tells them).
	static final int CMD_LOGIN = 0xA0;
	static final int CMD_MEDIA = 0x11;
	static final int CMD_DOWNLOAD_START = 0xC2;
	static final int ACK_LOGIN = 0xB0;
	static final int ACK_SEARCH_RECORD = 0xB6;
	static final int DATA_PLAYBACK = 0xBB;
	static final int DATA_REALPLAY = 0xBC;
	static final int LOGIN_OFF_RESULT = 8;
	static final int LOGIN_OFF_CODE = 9;
	static final int RECORD_PAGE = 16;
	static final int PLAYBACK_OFF_CHANNEL = 8;
	static final int REALPLAY_OFF_CHANNEL_HI = 2;
	static final int REALPLAY_OFF_CHANNEL_LO = 8;

	/** Free for the responders to keep what they are set. */
	public final Map<String, Object> state = Collections.synchronizedMap(new HashMap<String, Object>());

	private final String m_user;
	private volatile String m_password;
	private final int m_channels;
	private final List<Recording> m_recordings = Collections.synchronizedList(new ArrayList<Recording>());
	private final List<String> m_ptz = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> m_downloadCmds = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger m_logouts = new AtomicInteger();
	private final List<Conn> m_conns = new CopyOnWriteArrayList<Conn>();
	private final DvrConfigResponder m_config;
	private final DvrModuleResponder m_module;
	private ServerSocket m_server;
	private int m_sessionSeed = 0x1000;

	public StandInDvr(String user, String password, int channels) {
		m_user = user;
		m_password = password;
		m_channels = channels;
		m_config = new DvrConfigResponder(this);
		m_module = new DvrModuleResponder(this);
	}

	/** Binds 127.0.0.1 on a free port and serves until stop(); returns the port. */
	public synchronized int start() {
		if (m_server != null) {
			return m_server.getLocalPort();
		}
		try {
			m_server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in DVR cannot bind", e);
		}
		final ServerSocket server = m_server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop(server);
			}
		}, "StandInDvr-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public synchronized int getPort() {
		return m_server == null ? 0 : m_server.getLocalPort();
	}

	public void stop() {
		synchronized (this) {
			if (m_server != null) {
				try {
					m_server.close();
				} catch (IOException e) {
					// closing anyway
				}
				m_server = null;
			}
		}
		for (Conn c : m_conns) {
			c.close();
		}
		m_conns.clear();
	}

	/** A recording of the given length (seconds) starting at the given time on a 0-based channel. */
	public void addRecording(int channel, int year, int month, int day, int hour, int minute, int second, int seconds) {
		AV_Time start = new AV_Time(year, month, day, hour, minute, second, 0);
		long s = ProtocolDefine.getSeconds(start);
		m_recordings.add(new Recording(channel, start, ProtocolDefine.getAV_Time((int) (s + seconds)), seconds,
				m_recordings.size() + 1));
	}

	/** Each PTZ command taken, as "channel:type:param1:param2:start" (or ":stop"). */
	public List<String> getPtzCommands() {
		synchronized (m_ptz) {
			return new ArrayList<String>(m_ptz);
		}
	}

	/** Each download control taken, as "channel:pause", ":resume", ":seek:seconds" or ":stop" (0-based channel). */
	public List<String> getDownloadCommands() {
		synchronized (m_downloadCmds) {
			return new ArrayList<String>(m_downloadCmds);
		}
	}

	/** The 0-based channels streamed live now on all connections (the channel count: the multi-view). */
	public List<Integer> getLiveChannels() {
		TreeSet<Integer> live = new TreeSet<Integer>();
		for (Conn c : m_conns) {
			synchronized (c.m_live) {
				live.addAll(c.m_live.keySet());
			}
		}
		return new ArrayList<Integer>(live);
	}

	/** How many logouts the clients have sent. */
	public int getLogouts() {
		return m_logouts.get();
	}

	public String getUser() {
		return m_user;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public int getChannels() {
		return m_channels;
	}

	private void acceptLoop(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				final Conn c = new Conn(s);
				m_conns.add(c);
				Thread t = new Thread(new Runnable() {
					public void run() {
						c.serve();
					}
				}, "StandInDvr-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static class Recording {
		final int channel;
		final AV_Time start;
		final AV_Time end;
		final int seconds;
		final int id;

		Recording(int channel, AV_Time start, AV_Time end, int seconds, int id) {
			this.channel = channel;
			this.start = start;
			this.end = end;
			this.seconds = seconds;
			this.id = id;
		}
	}

	/** One playback file being sent on a connection. */
	private static class Download {
		final int channel;
		final Recording rec;
		final int packets;
		int next = 0;
		boolean paused = false;

		Download(int channel, Recording rec) {
			this.channel = channel;
			this.rec = rec;
			this.packets = Math.max(1, Math.min(MAX_PLAYBACK_PACKETS, rec.seconds));
		}
	}

	/** One client connection. */
	public class Conn {
		private final Socket m_socket;
		private final OutputStream m_out;
		private final Map<Integer, Integer> m_live = Collections.synchronizedMap(new HashMap<Integer, Integer>());
		private volatile int m_split, m_page; // of the multi-view
		private final Map<Integer, Download> m_downloads = Collections.synchronizedMap(new HashMap<Integer, Download>());
		private volatile boolean m_closed = false;

		Conn(Socket socket) throws IOException {
			m_socket = socket;
			m_socket.setTcpNoDelay(true);
			m_out = socket.getOutputStream();
		}

		public int protocolVersion() {
			return PROTOCOL_VERSION;
		}

		public void send(byte[] packet) throws IOException {
			synchronized (m_out) {
				m_out.write(packet);
				m_out.flush();
			}
		}

		void close() {
			m_closed = true;
			try {
				m_socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		void serve() {
			Thread media = new Thread(new Runnable() {
				public void run() {
					mediaLoop();
				}
			}, "StandInDvr-media");
			media.setDaemon(true);
			media.start();
			try {
				InputStream in = m_socket.getInputStream();
				byte[] header = new byte[ProtocolDefine.HEADER_LEN];
				while (!m_closed) {
					readFully(in, header, header.length);
					int len = ExtByte.DINT(header, ProtocolDefine.OFF_BODY_LEN);
					if (len < 0 || len > (1 << 24)) {
						break;
					}
					byte[] frame = new byte[ProtocolDefine.HEADER_LEN + len];
					System.arraycopy(header, 0, frame, 0, header.length);
					readFully(in, frame, len, ProtocolDefine.HEADER_LEN);
					handle(frame);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
				m_conns.remove(this);
			}
		}

		private void readFully(InputStream in, byte[] buf, int len) throws IOException {
			readFully(in, buf, len, 0);
		}

		private void readFully(InputStream in, byte[] buf, int len, int off) throws IOException {
			int done = 0;
			while (done < len) {
				int n = in.read(buf, off + done, len - done);
				if (n < 0) {
					throw new EOFException();
				}
				done += n;
			}
		}

		private void handle(byte[] f) throws IOException {
			int cmd = f[0] & 0xFF;
			switch (cmd) {
			case CMD_LOGIN:
				login(f);
				return;
			case ProtocolDefine.CMD_HEARTBEAT:
				synchronized (state) {
					Object n = state.get("heartbeats");
					state.put("heartbeats", n == null ? 1 : (Integer) n + 1);
				}
				return;
			case ProtocolDefine.CMD_LOGOUT:
				m_logouts.incrementAndGet();
				m_live.clear();
				m_downloads.clear();
				return;
			case ProtocolDefine.CMD_SUBCONN_REG:
				send(ProtocolDefine.packet(ProtocolDefine.CMD_SUBCONN_REG, null));
				return;
			case ProtocolDefine.CMD_SYSINFO:
				if (sysInfo(f)) {
					return;
				}
				break;
			case CMD_MEDIA:
				media(f);
				return;
			case ProtocolDefine.CMD_PTZ:
				m_ptz.add(String.format("%d:%d:%d:%d:%s", f[ProtocolDefine.PTZ_OFF_CHANNEL] & 0xFF,
						f[ProtocolDefine.PTZ_OFF_TYPE] & 0xFF, f[ProtocolDefine.PTZ_OFF_PARAM1] & 0xFF,
						f[ProtocolDefine.PTZ_OFF_PARAM2] & 0xFF, f[ProtocolDefine.PTZ_OFF_STOP] != 0 ? "stop" : "start"));
				return;
			case ProtocolDefine.CMD_SEARCH_RECORD:
			case ProtocolDefine.CMD_SEARCH_RECORD_NEW:
				searchRecord(f);
				return;
			case CMD_DOWNLOAD_START:
				downloadStart(f);
				return;
			case ProtocolDefine.CMD_DOWNLOAD_STOP:
				m_downloadCmds.add(((f[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] & 0xFF) - 1) + ":stop");
				m_downloads.remove((f[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] & 0xFF) - 1);
				return;
			case ProtocolDefine.CMD_DOWNLOAD_PAUSE: {
				int ch = (f[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] & 0xFF) - 1;
				m_downloadCmds.add(ch + (f[ProtocolDefine.DOWNLOAD_OFF_PAUSE] != 0 ? ":pause" : ":resume"));
				Download d = m_downloads.get(ch);
				if (d != null) {
					d.paused = f[ProtocolDefine.DOWNLOAD_OFF_PAUSE] != 0;
				}
				return;
			}
			case ProtocolDefine.CMD_DOWNLOAD_SEEK: {
				int ch = (f[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] & 0xFF) - 1;
				int sec = ExtByte.DINT(f, ProtocolDefine.DOWNLOAD_OFF_SEEK_TIME);
				m_downloadCmds.add(ch + ":seek:" + sec);
				Download d = m_downloads.get(ch);
				if (d != null) {
					synchronized (d) {
						d.next = Math.max(0, Math.min(d.packets, (int) ((long) sec * d.packets / Math.max(1, d.rec.seconds))));
					}
				}
				return;
			}
			default:
				break;
			}
			try {
				if (!m_config.answer(this, f)) {
					m_module.answer(this, f);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		/** Body: user "&&" password 0 "Random:..."; a wrong password is refused with code 1. */
		private void login(byte[] f) throws IOException {
			byte[] body = new byte[f.length - ProtocolDefine.HEADER_LEN];
			System.arraycopy(f, ProtocolDefine.HEADER_LEN, body, 0, body.length);
			String user = "";
			String password = "";
			for (int i = 0; i + 1 < body.length; i++) {
				if (body[i] == '&' && body[i + 1] == '&') {
					user = new String(body, 0, i, StandardCharsets.UTF_8);
					int end = i + 2;
					while (end < body.length && body[end] != 0) {
						end++;
					}
					password = new String(body, i + 2, end - i - 2, StandardCharsets.UTF_8);
					break;
				}
			}
			byte[] r = ProtocolDefine.packet(ACK_LOGIN, null);
			r[1] = 1;
			r[2] = (byte) (m_channels >> 8);
			r[3] = (byte) (PROTOCOL_VERSION << 4);
			r[10] = (byte) m_channels;
			r[12] = (byte) DEVICE_TYPE;
			r[14] = (byte) m_channels;
			r[15] = 1;
			r[29] = (byte) m_channels;
			if (!m_user.equals(user)) {
				r[LOGIN_OFF_RESULT] = 1;
				r[LOGIN_OFF_CODE] = (byte) ParamHelper.LOGIN_RESULT_USER;
			} else if (!m_password.equals(password)) {
				r[LOGIN_OFF_RESULT] = 1;
				r[LOGIN_OFF_CODE] = (byte) ParamHelper.LOGIN_RESULT_PASSWORD;
			} else {
				synchronized (StandInDvr.this) {
					ExtByte.DWORD(r, 16, ++m_sessionSeed);
				}
			}
			send(r);
		}

		/** Types 1, 8 and 25; the others are left to the responders. */
		private boolean sysInfo(byte[] f) throws IOException {
			int type = f[ProtocolDefine.SYSINFO_OFF_TYPE] & 0xFF;
			byte[] body;
			switch (type) {
			case 1:
				body = new byte[8];
				ExtByte.DWORD(body, 0, m_channels);
				ExtByte.DWORD(body, 4, 1);
				break;
			case 8:
				body = DEVICE_TYPE_TEXT.getBytes(StandardCharsets.UTF_8);
				break;
			case 25:
				body = new byte[4];
				break;
			default:
				return false;
			}
			byte[] r = ProtocolDefine.packet(ProtocolDefine.ACK_SYSINFO, body);
			r[ProtocolDefine.SYSINFO_OFF_TYPE] = (byte) type;
			send(r);
			return true;
		}

		/**
		 * 0x11 binary form: flag bytes 8..23 (non-zero = channel on, with the stream type at 32+i),
		 * [24] preview split number (0xFF = none), [25] its page; the set replaces what was on. Text form:
		 * ChannelName (0-based channel, -1 = preview), Stream, Operate (1 start, 0 stop).
		 */
		private void media(byte[] f) {
			String text = ProtocolDefine.bodyText(f);
			if (text.startsWith("ChannelName:")) {
				Map<String, String> kv = keyValues(text);
				int ch = parseInt(kv.get("ChannelName"), 0);
				int key = ch < 0 ? m_channels : ch;
				if (parseInt(kv.get("Operate"), 1) != 0) {
					m_live.put(key, parseInt(kv.get("Stream"), 0));
				} else {
					m_live.remove(key);
				}
				return;
			}
			synchronized (m_live) {
				m_live.clear();
				for (int i = 0; i < Math.min(16, m_channels); i++) {
					if (f[8 + i] != 0) {
						m_live.put(i, f.length > 32 + i ? (int) f[32 + i] : 0);
					}
				}
				if ((f[24] & 0xFF) != 0xFF) {
					m_split = f[24] & 0xFF;
					m_page = f[25] & 0xFF;
					m_live.put(m_channels, 0);
				}
			}
		}

		/** Recordings overlapping the window that end after its start, by start time, one page. */
		private void searchRecord(byte[] f) throws IOException {
			int ch = f[ProtocolDefine.SEARCH_OFF_CHANNEL] & 0xFF;
			long from = ProtocolDefine.getSeconds(ProtocolDefine.getTime(f, ProtocolDefine.SEARCH_OFF_START));
			long to = ProtocolDefine.getSeconds(ProtocolDefine.getTime(f, ProtocolDefine.SEARCH_OFF_END));
			List<Recording> hits = new ArrayList<Recording>();
			synchronized (m_recordings) {
				for (Recording r : m_recordings) {
					if ((ch == 0xFF || r.channel == ch) && ProtocolDefine.getSeconds(r.end) > from
							&& ProtocolDefine.getSeconds(r.start) <= to) {
						hits.add(r);
					}
				}
			}
			Collections.sort(hits, new java.util.Comparator<Recording>() {
				public int compare(Recording a, Recording b) {
					return ProtocolDefine.timeCmp(a.start, b.start);
				}
			});
			int n = Math.min(RECORD_PAGE, hits.size());
			byte[] body = new byte[n * ProtocolDefine.RECORD_LEN];
			for (int i = 0; i < n; i++) {
				Recording r = hits.get(i);
				int off = i * ProtocolDefine.RECORD_LEN;
				ProtocolDefine.putTime(body, off + ProtocolDefine.REC_OFF_START, r.start);
				ProtocolDefine.putTime(body, off + ProtocolDefine.REC_OFF_END, r.end);
				body[off + ProtocolDefine.REC_OFF_AV] = 1;
				ExtByte.DWORD(body, off + ProtocolDefine.REC_OFF_SIZE, r.seconds);
				ExtByte.DWORD(body, off + ProtocolDefine.REC_OFF_CLUSTER, r.id);
			}
			byte[] reply = ProtocolDefine.packet(ACK_SEARCH_RECORD, body);
			reply[ProtocolDefine.SEARCH_OFF_CHANNEL] = (byte) ch;
			send(reply);
		}

		/** 0xC2: [8] channel + 1, the file by its start cluster (DWORD at 17). */
		private void downloadStart(byte[] f) {
			int ch = (f[8] & 0xFF) - 1;
			int id = ExtByte.DINT(f, 17);
			Recording rec = null;
			synchronized (m_recordings) {
				for (Recording r : m_recordings) {
					if (r.id == id) {
						rec = r;
					}
				}
			}
			if (rec != null) {
				m_downloads.put(ch, new Download(ch, rec));
			}
		}

		private void mediaLoop() {
			while (!m_closed) {
				try {
					Thread.sleep(SEND_PERIOD_MS);
					List<Integer> live;
					synchronized (m_live) {
						live = new ArrayList<Integer>(m_live.keySet());
					}
					for (int ch : live) {
						byte[] p = ProtocolDefine.packet(DATA_REALPLAY,
								sample(ch, System.currentTimeMillis() / 1000L));
						p[REALPLAY_OFF_CHANNEL_HI] = (byte) (ch >> 8);
						p[REALPLAY_OFF_CHANNEL_LO] = (byte) ch;
						send(p);
					}
					List<Download> downloads;
					synchronized (m_downloads) {
						downloads = new ArrayList<Download>(m_downloads.values());
					}
					for (Download d : downloads) {
						sendPlayback(d);
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					close();
					return;
				}
			}
		}

		private void sendPlayback(Download d) throws IOException {
			byte[] p;
			synchronized (d) {
				if (d.paused) {
					return;
				}
				if (d.next >= d.packets) {
					// end of file: a 0xBB header with an empty body
					p = ProtocolDefine.packet(DATA_PLAYBACK, null);
					synchronized (m_downloads) {
						if (m_downloads.get(d.channel) == d) {
							m_downloads.remove(d.channel);
						}
					}
				} else {
					long t = ProtocolDefine.getSeconds(d.rec.start) + (long) d.next * d.rec.seconds / d.packets;
					p = ProtocolDefine.packet(DATA_PLAYBACK, sample(d.channel, t));
					d.next++;
				}
			}
			p[PLAYBACK_OFF_CHANNEL] = (byte) (d.channel + 1);
			send(p);
		}

		/**
		 * What the play SDK's decoder reads: a picture of the channel's colour (the multi-view: a pixel
		 * of each channel's colour on the requested page, which the decoder paints in the first),
		 * stamped with its time, then the period's sound (G.711 A-law at 8 kHz, silence).
		 */
		private byte[] sample(int ch, long time) {
			int first = ch == m_channels ? m_split * m_page : ch;
			int n = ch == m_channels ? Math.max(0, Math.min(m_split, m_channels - first)) : 1;
			byte[] video = Arrays.copyOf(DHPlayer.videoFrame(1000 / SEND_PERIOD_MS, 176, 144, (int) time, 0), 16 + 3 * n);
			video[14] = (byte) (3 * n);
			for (int i = 0; i < n; i++) {
				int rgb = 0x204060 + (first + i) * 0x302010;
				video[16 + 3 * i] = (byte) (rgb >> 16);
				video[17 + 3 * i] = (byte) (rgb >> 8);
				video[18 + 3 * i] = (byte) rgb;
			}
			byte[] sound = new byte[8 * SEND_PERIOD_MS];
			Arrays.fill(sound, (byte) 0xD5);
			byte[] audio = DHPlayer.audioFrame(14, 2, sound);
			byte[] b = Arrays.copyOf(video, video.length + audio.length);
			System.arraycopy(audio, 0, b, video.length, audio.length);
			return b;
		}
	}

	static Map<String, String> keyValues(String text) {
		Map<String, String> kv = new HashMap<String, String>();
		for (String line : text.split("\r\n")) {
			int i = line.indexOf(':');
			if (i > 0) {
				kv.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		return kv;
	}

	static int parseInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
