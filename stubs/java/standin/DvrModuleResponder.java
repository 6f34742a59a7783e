// Stand-in for the DVR's other services (talk, user accounts, door station, remote cameras, push
// registration, IO, GPS, picture capture): answers what StandInDvr and DvrConfigResponder do not,
// with the command bytes and RPC method names the SDK's PDUs define. It keeps what it is set in
// StandInDvr.state ("ua.rights", "call.state", "door.opened", "push.<config name>", "io.<type>",
// "talk.received", "capture.sessions").
package standin;

import com.mm.android.audiorecord.G711AEncode;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataSend;
import com.mm.android.avnetsdk.protocolstack.AudioTalkRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.RPCCommonRequest;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWRequest;
import com.mm.android.avnetsdk.protocolstack.UARequest;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DvrModuleResponder {
	/** Auth ids: whole-device rights, then Monitor_n = 100 + n, Replay_n = 200 + n. */
	public static final int AUTH_ACCOUNT = 3;
	/** State key: right names (of RIGHTS) this device's auth list leaves out. */
	public static final String UA_UNLISTED = "ua.unlisted";
	static final String[] RIGHTS = {"Monitor", "Replay", "Account", "VideoConfig", "EncodeConf", "RecordConf",
			"AlarmConf", "Alarm"};
	public static final int IO_POINTS = 4;
	/** Talk audio the device sends while talk data is on: 20 ms of a tone, G.711 A-law at 8 kHz. */
	public static final int TONE_LEN = 160;
	public static final int TONE_PERIOD_MS = 40;
	/** GPS report (0x69, subtype 2): "Longitude:..\r\nLatitude:..\r\n" after the header. */
	public static final int CMD_ALARM = 0x69;
	public static final int ALARM_TYPE_GPS = 2;
	/** User-info types at byte 8 of UARequest.CMD. */
	static final int UA_AUTH_LIST = 1;
	static final int UA_USER_ACCOUNT = 9;
	static final int UA_MODIFY_PASSWORD = 10;

	final StandInDvr owner;

	public DvrModuleResponder(StandInDvr dvr) {
		this.owner = dvr;
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 1; i <= RIGHTS.length; i++) {
			all.add(i);
		}
		for (int ch = 1; ch <= dvr.getChannels(); ch++) {
			all.add(100 + ch);
			all.add(200 + ch);
		}
		Map<String, List<Integer>> rights = new HashMap<String, List<Integer>>();
		rights.put(dvr.getUser(), all);
		rights.put("guest", new ArrayList<Integer>(Arrays.asList(101)));
		dvr.state.put("ua.rights", rights);
		dvr.state.put("call.state", "Idle");
	}

	/** Returns true when the frame was one of these services' messages and has been answered. */
	public boolean answer(StandInDvr.Conn c, byte[] frame) throws IOException {
		int cmd = frame[0] & 0xFF;
		if (cmd == (AudioTalkRequest.CMD & 0xFF)) {
			talk(c, frame);
		} else if (cmd == AudioTalkDataSend.CMD) {
			talkData(c, frame);
		} else if (cmd == (UARequest.CMD & 0xFF)) {
			userInfo(c, frame);
		} else if (cmd == ProtocolDefine.CMD_F6) {
			try {
				return rpc(c, frame);
			} catch (JSONException e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/** A visitor rings at the door station: the call gets this id and every attached client is told. */
	public static void ring(StandInDvr dvr, String callId) {
		dvr.state.put("call.id", callId);
		setCallState(dvr, "Ringing");
	}

	/** The device's GPS moves: every subscribed client gets the new position. */
	public static void moveTo(StandInDvr dvr, double longitude, double latitude) {
		dvr.state.put("gps.position", new double[] {longitude, latitude});
		for (StandInDvr.Conn c : conns(dvr, "gps.conns")) {
			try {
				sendGps(dvr, c);
			} catch (IOException e) {
				conns(dvr, "gps.conns").remove(c);
			}
		}
	}

	// --- talk (below protocol 6) ---

	/** Talk start/stop ([8] 1/0): one talking client at a time; a second is refused ([8] = 1). */
	private void talk(StandInDvr.Conn c, byte[] f) throws IOException {
		byte[] r = ProtocolDefine.packet(AudioTalkRequest.CMD, null);
		synchronized (owner.state) {
			Object talker = owner.state.get("talk.conn");
			if (f[8] == 0) {
				if (talker == c) {
					owner.state.remove("talk.conn");
					owner.state.remove("talk.echo");
				}
				return;
			}
			if (talker != null && talker != c) {
				r[8] = 1;
			} else {
				owner.state.put("talk.conn", c);
			}
		}
		c.send(r);
	}

	/**
	 * An empty packet switches the device's talk audio ([8] 1/0): while on, its microphone sends a
	 * tone every TONE_PERIOD_MS, and hears its own speaker, so each voice chunk taken comes back.
	 */
	private void talkData(StandInDvr.Conn c, byte[] f) throws IOException {
		int len = f.length - ProtocolDefine.HEADER_LEN;
		if (len == 0) {
			if (f[8] != 0 && owner.state.get("talk.conn") == c && owner.state.get("talk.echo") != c) {
				owner.state.put("talk.echo", c);
				final StandInDvr.Conn conn = c;
				Thread t = new Thread(new Runnable() {
					public void run() {
						sendTone(conn);
					}
				}, "DvrModuleResponder-talk");
				t.setDaemon(true);
				t.start();
			} else if (f[8] == 0) {
				owner.state.remove("talk.echo");
			}
			return;
		}
		if (owner.state.get("talk.conn") != c) {
			return;
		}
		synchronized (owner.state) {
			Object n = owner.state.get("talk.received");
			owner.state.put("talk.received", (n == null ? 0 : (Integer) n) + len);
		}
		if (owner.state.get("talk.echo") == c) {
			c.send(ProtocolDefine.packet(AudioTalkDataSend.CMD, Arrays.copyOfRange(f, ProtocolDefine.HEADER_LEN, f.length)));
		}
	}

	private void sendTone(StandInDvr.Conn c) {
		byte[] pcm = new byte[2 * TONE_LEN];
		for (int i = 0; i < TONE_LEN; i++) {
			int s = (int) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		byte[] alaw = new byte[TONE_LEN];
		new G711AEncode().encode(pcm, 0, pcm.length, alaw, 0);
		byte[] tone = DHPlayer.audioFrame(14, 2, alaw);
		try {
			while (owner.state.get("talk.echo") == c) {
				c.send(ProtocolDefine.packet(AudioTalkDataSend.CMD, tone));
				Thread.sleep(TONE_PERIOD_MS);
			}
		} catch (IOException e) {
			// the client went away: its talk ends
			synchronized (owner.state) {
				if (owner.state.get("talk.conn") == c) {
					owner.state.remove("talk.conn");
					owner.state.remove("talk.echo");
				}
			}
		} catch (InterruptedException e) {
			return;
		}
	}

	// --- user accounts ---

	@SuppressWarnings("unchecked")
	private void userInfo(StandInDvr.Conn c, byte[] f) throws IOException {
		int type = f[8];
		Map<String, List<Integer>> rights = (Map<String, List<Integer>>) owner.state.get("ua.rights");
		StringBuilder text = new StringBuilder();
		if (type == UA_AUTH_LIST) {
			List<String> unlisted = (List<String>) owner.state.get(UA_UNLISTED);
			for (int i = 0; i < RIGHTS.length; i++) {
				if (unlisted == null || !unlisted.contains(RIGHTS[i])) {
					text.append(i + 1).append(':').append(RIGHTS[i]).append("&&");
				}
			}
			for (int ch = 1; ch <= owner.getChannels(); ch++) {
				text.append(100 + ch).append(":Monitor_").append(ch).append("&&");
				text.append(200 + ch).append(":Replay_").append(ch).append("&&");
			}
		} else if (type == UA_USER_ACCOUNT) {
			synchronized (rights) {
				for (Map.Entry<String, List<Integer>> e : rights.entrySet()) {
					text.append(e.getKey()).append(':');
					for (int i = 0; i < e.getValue().size(); i++) {
						text.append(i > 0 ? "," : "").append(e.getValue().get(i));
					}
					text.append("&&");
				}
			}
		} else if (type == UA_MODIFY_PASSWORD) {
			byte[] r = ProtocolDefine.packet(UARequest.CMD, null);
			r[8] = (byte) type;
			r[9] = (byte) modifyPassword(ProtocolDefine.bodyText(f).split(UAModifyUserPWRequest.SEPARATOR, -1), rights);
			c.send(r);
			return;
		} else {
			return;
		}
		byte[] r = ProtocolDefine.packet(UARequest.CMD, text.toString().getBytes("utf-8"));
		r[8] = (byte) type;
		c.send(r);
	}

	// Only the login account's password is known here.
	private int modifyPassword(String[] a, Map<String, List<Integer>> rights) {
		if (a.length != 4) {
			return ParamHelper.MODIFYPW_RESULT_OLDPWD;
		}
		List<Integer> mine = rights.get(a[0]);
		if (mine == null || !mine.contains(AUTH_ACCOUNT)) {
			return ParamHelper.MODIFYPW_RESULT_NORIGHT;
		}
		if (!a[0].equals(owner.getUser()) || !a[1].equals(owner.getPassword())) {
			return ParamHelper.MODIFYPW_RESULT_OLDPWD;
		}
		if (!a[2].equals(a[3])) {
			return ParamHelper.MODIFYPW_RESULT_CHECKPWD;
		}
		owner.setPassword(a[2]);
		return ParamHelper.MODIFYPW_RESULT_OK;
	}

	// --- JSON RPC (0xF6) ---

	@SuppressWarnings("unchecked")
	private boolean rpc(StandInDvr.Conn c, byte[] f) throws IOException, JSONException {
		JSONObject req = new JSONObject(ProtocolDefine.bodyText(f));
		String method = req.optString("method");
		JSONObject params = req.optJSONObject("params");
		if (params == null) {
			params = new JSONObject();
		}
		int target = req.optInt("target", -1);
		JSONObject out = new JSONObject();
		boolean result = true;
		Runnable after = null;
		if (method.equals("VideoTalkPhone.attachCallState")) {
			conns(owner, "call.conns").add(c);
		} else if (method.equals("VideoTalkPhone.detachCallState")) {
			conns(owner, "call.conns").remove(c);
		} else if (method.equals("VideoTalkPhone.getCallState")) {
			out.put("state", new JSONObject().put("State", owner.state.get("call.state")));
		} else if (method.equals("VideoTalkPhone.disconnect")) {
			result = params.optString("callID").equals(owner.state.get("call.id"));
			if (result) {
				setCallState(owner, "Hangup");
			}
		} else if (method.equals("accessControl.openDoor")) {
			result = target >= 0 && target < owner.getChannels();
			if (result) {
				synchronized (owner.state) {
					List<Integer> opened = (List<Integer>) owner.state.get("door.opened");
					if (opened == null) {
						owner.state.put("door.opened", opened = new ArrayList<Integer>());
					}
					opened.add(target);
				}
			}
		} else if (method.equals("RemoteDeviceManager.getDeviceInfoAll")) {
			JSONArray infos = new JSONArray();
			for (int ch = 0; ch < owner.getChannels(); ch++) {
				infos.put(new JSONObject().put("DeviceType", "IPC").put("Channel", ch));
			}
			out.put("infos", infos);
		} else if (method.equals("configManager.setConfig") && params.optString("name").startsWith("MobilePushNotification")) {
			push(params);
		} else if (method.equals(RPCCommonRequest.METHOD_GET_DEVICE_TYPE)) {
			out.put("type", StandInDvr.DEVICE_TYPE_TEXT);
		} else if (method.equals(RPCCommonRequest.METHOD_IO_GET_STATE)) {
			boolean[] io = io(params.optInt("type"));
			JSONArray states = new JSONArray();
			synchronized (io) {
				for (boolean b : io) {
					states.put(b);
				}
			}
			out.put("states", states);
		} else if (method.equals(RPCCommonRequest.METHOD_IO_SET_STATE)) {
			boolean[] io = io(params.optInt("type"));
			int index = params.optInt("index", -1);
			result = index >= 0 && index < io.length;
			if (result) {
				synchronized (io) {
					io[index] = params.optBoolean("open");
				}
			}
		} else if (method.equals(RPCCommonRequest.METHOD_GPS_ATTACH)) {
			conns(owner, "gps.conns").add(c);
			final StandInDvr.Conn conn = c;
			after = new Runnable() {
				public void run() {
					try {
						sendGps(owner, conn);
					} catch (IOException e) {
						// the client went away
					}
				}
			};
		} else if (method.equals(RPCCommonRequest.METHOD_GPS_DETACH)) {
			conns(owner, "gps.conns").remove(c);
		} else if (method.equals(RPCCommonRequest.METHOD_CAPTURE_START)) {
			final int ch = params.optInt("channel", -1);
			result = ch >= 0 && ch < owner.getChannels();
			if (result) {
				int session;
				synchronized (owner.state) {
					List<Integer> sessions = capture();
					session = sessions.size() + 1;
					sessions.add(session);
				}
				out.put("session", session);
				final StandInDvr.Conn conn = c;
				after = new Runnable() {
					public void run() {
						sendPicture(conn, ch);
					}
				};
			}
		} else if (method.equals(RPCCommonRequest.METHOD_CAPTURE_STOP)) {
			synchronized (owner.state) {
				result = capture().remove(Integer.valueOf(params.optInt("session", -1)));
			}
		} else {
			return false;
		}
		JSONObject reply = new JSONObject().put("result", result).put("id", req.opt("id"));
		if (out.length() > 0) {
			reply.put("params", out);
		}
		c.send(ProtocolDefine.frameF6(reply.toString(), ExtByte.DINT(f, 8), null));
		if (after != null) {
			after.run();
		}
		return true;
	}

	/** Keeps the table per entry name; an entry with no alarm code subscribed is taken out. */
	@SuppressWarnings("unchecked")
	private void push(JSONObject params) throws JSONException {
		String key = "push." + params.getString("name");
		JSONObject table = params.getJSONObject("table");
		synchronized (owner.state) {
			Map<String, String> entries = (Map<String, String>) owner.state.get(key);
			if (entries == null) {
				owner.state.put(key, entries = new HashMap<String, String>());
			}
			JSONArray names = table.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				String name = names.getString(i);
				JSONObject entry = table.getJSONObject(name);
				JSONArray subs = entry.optJSONArray("Subscribes");
				boolean any = false;
				for (int j = 0; subs != null && j < subs.length(); j++) {
					any |= subs.getJSONObject(j).has("Code");
				}
				if (any) {
					entries.put(name, entry.toString());
				} else {
					entries.remove(name);
				}
			}
		}
	}

	private boolean[] io(int type) {
		synchronized (owner.state) {
			boolean[] io = (boolean[]) owner.state.get("io." + type);
			if (io == null) {
				owner.state.put("io." + type, io = new boolean[IO_POINTS]);
			}
			return io;
		}
	}

	@SuppressWarnings("unchecked")
	private List<Integer> capture() {
		List<Integer> sessions = (List<Integer>) owner.state.get("capture.sessions");
		if (sessions == null) {
			owner.state.put("capture.sessions", sessions = new ArrayList<Integer>());
		}
		return sessions;
	}

	/** A small JPEG whose colour tells the channel, as live data (0xBC) marked capture ([24] 0x0A). */
	private void sendPicture(StandInDvr.Conn c, int ch) {
		try {
			BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
			int rgb = new Color(40 * ch % 256, 255 - 40 * ch % 256, 128).getRGB();
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", jpeg);
			byte[] p = ProtocolDefine.packet(StandInDvr.DATA_REALPLAY, jpeg.toByteArray());
			p[StandInDvr.REALPLAY_OFF_CHANNEL_HI] = (byte) (ch >> 8);
			p[StandInDvr.REALPLAY_OFF_CHANNEL_LO] = (byte) ch;
			p[24] = 0x0A;
			c.send(p);
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void sendGps(StandInDvr dvr, StandInDvr.Conn c) throws IOException {
		double[] pos = (double[]) dvr.state.get("gps.position");
		if (pos == null) {
			pos = new double[] {-3.703790, 40.416775};
		}
		String text = String.format(java.util.Locale.US, "Longitude:%.6f\r\nLatitude:%.6f\r\n", pos[0], pos[1]);
		byte[] p = ProtocolDefine.packet(CMD_ALARM, text.getBytes("utf-8"));
		p[8] = ALARM_TYPE_GPS;
		c.send(p);
	}

	private static void setCallState(StandInDvr dvr, String state) {
		dvr.state.put("call.state", state);
		String json;
		try {
			json = new JSONObject().put("method", "client.notifyCallState")
					.put("params", new JSONObject().put("state", new JSONObject().put("State", state))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (StandInDvr.Conn c : conns(dvr, "call.conns")) {
			try {
				c.send(ProtocolDefine.frameF6(json, 0, null));
			} catch (IOException e) {
				conns(dvr, "call.conns").remove(c);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<StandInDvr.Conn> conns(StandInDvr dvr, String key) {
		synchronized (dvr.state) {
			List<StandInDvr.Conn> list = (List<StandInDvr.Conn>) dvr.state.get(key);
			if (list == null) {
				dvr.state.put(key, list = new java.util.concurrent.CopyOnWriteArrayList<StandInDvr.Conn>());
			}
			return list;
		}
	}
}
