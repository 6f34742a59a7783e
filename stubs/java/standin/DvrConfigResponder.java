// Stand-in for the DVR's configuration service: answers the config messages StandInDvr does not
// (binary config blocks, media ability, channel names, the sys-info types the config code asks, and
// the F5 / F6 config calls), from the configuration it keeps, so a set changes what the next get
// returns. Layouts are those of ProtocolDefine, NativeProtocolHelper, SysInfoRequest and
// AudioFormatResponse, which the SDK uses too.
// Which form the SDK is told to use (sys-info 0x1A) follows the protocol version (6 and up F6, 5 F5,
// else binary) unless state "config.protocol" says "binary", "f5" or "f6". Other state it reads:
// "config.code" (a non-zero Integer is returned as the code of every F5/F6 config reply),
// "config.members" (a List of the config names offered to F6, default all), "config.extraStream"
// (Boolean.FALSE = no extra stream in the media ability); it appends the form of every config
// message it answers ("binary", "f5", "f6") to the List in "config.served".
package standin;

import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DvrConfigResponder {
	public static final String PROTOCOL = "config.protocol";
	public static final String CODE = "config.code";
	public static final String MEMBERS = "config.members";
	public static final String EXTRA_STREAM = "config.extraStream";
	public static final String SERVED = "config.served";

	static final int TYPE_EVENT = 0x7C;
	static final int TYPE_WORKSHEET = 0x7D;
	/** 7 days x 6 sections, day-major. */
	static final int WORKSHEET_LEN = 42 * NativeProtocolHelper.SECTION_LEN;
	static final int TYPE_ENCODE = 127;
	static final int TYPE_DSP = 16;
	static final int TYPE_DDNS = 0x8C;
	static final int MEDIA_INFO = 0xD2;
	static final int MAIN_SIZES = 0x1F;
	static final int EXTRA_SIZES = (1 << 3) | (1 << 4);
	static final int ENCODE_MODES = (1 << 7) | (1 << 5);
	static final List<String> PER_CHANNEL = Arrays.asList("Encode", "MotionDetect", "Record", "BlindDetect", "Alarm");
	static final List<String> DEVICE_WIDE = Arrays.asList("DDNS", "StorageNotExist", "StorageFailure",
			"StorageLowSpace", "FlashLight", "WLan");
	static final String[] METHODS = {"system.listMethod", "configManager.getMemberNames", "configManager.getConfig",
			"configManager.setConfig", "encode.getConfigCaps", "netApp.scanWLanDevices"};
	static final String ALL_DAY = "1 00:00:00-24:00:00";
	static final String NONE = "0 00:00:00-00:00:00";

	final StandInDvr owner;
	private final int m_channels;
	private final Map<String, byte[]> m_blocks = new HashMap<String, byte[]>();
	private final Map<String, JSONObject[]> m_f6 = new HashMap<String, JSONObject[]>();
	private final Map<String, Object> m_f6Device = new HashMap<String, Object>();
	private final Map<String, JSONObject[]> m_f5 = new HashMap<String, JSONObject[]>();
	private String[] m_names;

	public DvrConfigResponder(StandInDvr dvr) {
		this.owner = dvr;
		m_channels = dvr.getChannels();
		m_names = new String[m_channels];
		for (int i = 0; i < m_channels; i++) {
			m_names[i] = "Channel" + (i + 1);
		}
	}

	/** Returns true when the frame was a config message and has been answered. */
	public synchronized boolean answer(StandInDvr.Conn c, byte[] frame) throws IOException {
		try {
			switch (frame[0] & 0xFF) {
			case ProtocolDefine.CMD_SYSINFO:
				return sysInfo(c, frame);
			case ProtocolDefine.CMD_CONFIG_GET:
				configGet(c, frame);
				return true;
			case ProtocolDefine.CMD_CONFIG_SET:
				configSet(c, frame);
				return true;
			case ProtocolDefine.CMD_MEDIA_ABILITY:
				mediaAbility(c, frame);
				return true;
			case ProtocolDefine.CMD_CHANNEL_NAME:
				channelName(c, frame);
				return true;
			case ProtocolDefine.CMD_F5:
				f5(c, frame);
				return true;
			case ProtocolDefine.CMD_F6:
				return f6(c, frame);
			default:
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String form(StandInDvr.Conn c) {
		Object p = owner.state.get(PROTOCOL);
		if (p instanceof String) {
			return (String) p;
		}
		return c.protocolVersion() >= 6 ? "f6" : c.protocolVersion() == 5 ? "f5" : "binary";
	}

	@SuppressWarnings("unchecked")
	private void served(String form) {
		synchronized (owner.state) {
			List<String> list = (List<String>) owner.state.get(SERVED);
			if (list == null) {
				owner.state.put(SERVED, list = new java.util.ArrayList<String>());
			}
			list.add(form);
		}
	}

	private int forcedCode() {
		Object code = owner.state.get(CODE);
		return code instanceof Integer ? (Integer) code : 0;
	}

	// --- sys-info types asked by the config code (layouts of SysInfoRequest) ---

	private boolean sysInfo(StandInDvr.Conn c, byte[] f) throws IOException {
		int type = f[ProtocolDefine.SYSINFO_OFF_TYPE] & 0xFF;
		byte[] body;
		switch (type) {
		case 0x1A:
			if (f.length > ProtocolDefine.HEADER_LEN) {
				body = ("PROTOCOLFRAMEWORK:" + ("f6".equals(form(c)) ? "V3_1" : "V2") + "\r\n")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				body = dwords("f5".equals(form(c)) ? 1 : 0);
			}
			break;
		case 0x04:
			body = dwords(0);
			break;
		case 0x20:
			body = new byte[5 * 8];
			for (int i = 0; i < 5; i++) {
				ExtByte.DWORD(body, i * 8, i);
				ExtByte.DWORD(body, i * 8 + 4, 25);
			}
			break;
		case 0x0A:
			body = dwords(2, 2, 8000, 16, 1, 8000, 16);
			break;
		default:
			return false;
		}
		byte[] r = ProtocolDefine.packet(ProtocolDefine.ACK_SYSINFO, body);
		r[ProtocolDefine.SYSINFO_OFF_TYPE] = (byte) type;
		c.send(r);
		return true;
	}

	private static byte[] dwords(int... values) {
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			ExtByte.DWORD(b, i * 4, values[i]);
		}
		return b;
	}

	// --- binary config blocks ---

	/** Event blocks hold every channel; a worksheet is kept per channel (channel byte 0 = all). */
	private String key(int type, int sub, int channel) {
		return type == TYPE_WORKSHEET ? type + "/" + sub + "/" + Math.max(0, channel - 1) : type + "/" + sub;
	}

	private byte[] block(int type, int sub, int channel) {
		String key = key(type, sub, channel);
		byte[] b = m_blocks.get(key);
		if (b == null) {
			b = defaultBlock(type, sub);
			if (b != null) {
				m_blocks.put(key, b);
			}
		}
		return b;
	}

	private byte[] defaultBlock(int type, int sub) {
		if (type == TYPE_ENCODE && sub == 0) {
			byte[] b = new byte[m_channels * NativeProtocolHelper.ENCODE_LEN];
			for (int ch = 0; ch < m_channels; ch++) {
				int o = ch * NativeProtocolHelper.ENCODE_LEN;
				encodeStream(b, o, 0, 25, 50, 1024);
				encodeStream(b, o + 16, 3, 15, 30, 256);
			}
			return b;
		}
		if (type == TYPE_DSP && sub == 1) {
			return dwords(m_channels * (704 * 576 + 352 * 288) * 25, m_channels);
		}
		if (type == TYPE_DDNS && sub == 0) {
			return "0&&1&&DDNS&&ddns.example&&80&&dvr1&&user&&pass&&dvr&&10".getBytes(StandardCharsets.UTF_8);
		}
		if (type == ProtocolDefine.CFG_TYPE_MMS && sub == 0) {
			return "Enable:0\r\nReceiver:\r\n".getBytes(StandardCharsets.UTF_8);
		}
		if (type == TYPE_EVENT && (sub == 1 || sub == 4 || sub == 5)) {
			int len = sub == 4 ? NativeProtocolHelper.MOTION_LEN : NativeProtocolHelper.ALARM_LEN;
			byte[] b = new byte[m_channels * len];
			for (int ch = 0; ch < m_channels; ch++) {
				int o = ch * len;
				// enable (motion only), then sensor type / level
				ExtByte.DWORD(b, o, sub == 4 ? 1 : 0);
				if (sub == 4) {
					ExtByte.DWORD(b, o + 4, 3);
					ExtByte.DWORD(b, o + 8, 18);
					ExtByte.DWORD(b, o + 12, 22);
					ExtByte.DWORD(b, o + 16, 1 << ch);
					ExtByte.DWORD(b, o + 20, 1);
					for (int r = 0; r < 18; r++) {
						ExtByte.DWORD(b, o + 24 + 4 * r, (1 << 22) - 1);
					}
				} else {
					ExtByte.DWORD(b, o + 4, sub == 5 ? 3 : 0);
					ExtByte.DWORD(b, o + 8, 1 << ch);
					ExtByte.DWORD(b, o + 12, 1);
				}
			}
			return b;
		}
		if (type == TYPE_WORKSHEET && (sub == 1 || sub == 2 || sub == 4 || sub == 5)) {
			byte[] b = new byte[WORKSHEET_LEN];
			for (int d = 0; d < 7; d++) {
				int o = d * 6 * NativeProtocolHelper.SECTION_LEN;
				b[o] = 1;
				b[o + 4] = 23;
				b[o + 5] = 59;
				b[o + 6] = 59;
			}
			return b;
		}
		return null;
	}

	private static void encodeStream(byte[] b, int o, int size, int fps, int gop, int bitRate) {
		b[o] = 1;
		b[o + 2] = 7;
		b[o + 3] = (byte) size;
		b[o + 4] = (byte) fps;
		b[o + 6] = 4;
		ExtByte.DWORD(b, o + 8, gop);
		ExtByte.DWORD(b, o + 12, bitRate);
	}

	private void configGet(StandInDvr.Conn c, byte[] f) throws IOException {
		served("binary");
		int type = f[ProtocolDefine.CONFIG_OFF_TYPE] & 0xFF;
		int sub = f[ProtocolDefine.CONFIG_OFF_SUBTYPE] & 0xFF;
		int channel = f[ProtocolDefine.CONFIG_OFF_CHANNEL] & 0xFF;
		byte[] b = channel > m_channels ? null : block(type, sub, channel);
		byte[] r = ProtocolDefine.packet(ProtocolDefine.ACK_CONFIG_GET, b);
		System.arraycopy(f, ProtocolDefine.CONFIG_OFF_TYPE, r, ProtocolDefine.CONFIG_OFF_TYPE, 3);
		r[ProtocolDefine.CONFIG_OFF_RESULT] = (byte) (b == null ? 1 : 0);
		c.send(r);
	}

	/** A block of another size than the one kept is refused, as text blocks may change length. */
	private void configSet(StandInDvr.Conn c, byte[] f) throws IOException {
		served("binary");
		int type = f[ProtocolDefine.CONFIG_OFF_TYPE] & 0xFF;
		int sub = f[ProtocolDefine.CONFIG_OFF_SUBTYPE] & 0xFF;
		int channel = f[ProtocolDefine.CONFIG_OFF_CHANNEL] & 0xFF;
		byte[] data = Arrays.copyOfRange(f, ProtocolDefine.HEADER_LEN, f.length);
		byte[] old = channel > m_channels ? null : block(type, sub, channel);
		boolean text = type == TYPE_DDNS || type == ProtocolDefine.CFG_TYPE_MMS;
		boolean ok = old != null && (text || old.length == data.length);
		if (ok) {
			if (type == TYPE_WORKSHEET && channel == 0) {
				for (int ch = 1; ch <= m_channels; ch++) {
					m_blocks.put(key(type, sub, ch), data.clone());
				}
			} else {
				m_blocks.put(key(type, sub, channel), data);
			}
		}
		c.send(setReply(ok));
	}

	private static byte[] setReply(boolean ok) {
		byte[] r = ProtocolDefine.packet(ProtocolDefine.ACK_CONFIG_SET, null);
		r[ProtocolDefine.CONFIG_OFF_RESULT] = (byte) (ok ? 0 : 1);
		return r;
	}

	// --- media ability and channel names ---

	private void mediaAbility(StandInDvr.Conn c, byte[] f) throws IOException {
		int type = f[ProtocolDefine.MEDIA_OFF_TYPE] & 0xFF;
		int channel = ExtByte.DINT(f, ProtocolDefine.MEDIA_OFF_CHANNEL);
		byte[] body = null;
		if (type == MEDIA_INFO && channel == 0) {
			body = dwords(ENCODE_MODES, MAIN_SIZES);
		} else if (type == MEDIA_INFO && channel == 1) {
			// stream mask (main + extra), then the extra sizes allowed with each main size
			body = new byte[4 + 32 * 4];
			ExtByte.DWORD(body, 0, Boolean.FALSE.equals(owner.state.get(EXTRA_STREAM)) ? 0x1 : 0x3);
			for (int i = 0; i < 32; i++) {
				ExtByte.DWORD(body, 4 + 4 * i, (MAIN_SIZES & (1 << i)) != 0 ? EXTRA_SIZES : 0);
			}
		} else if (type == MEDIA_INFO && channel == 0x102) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 5; i++) {
				sb.append("MainResolution:").append(i).append("&25\r\n");
			}
			sb.append("ExtraResolution_1:3&25\r\nExtraResolution_1:4&25\r\n");
			body = sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		byte[] r = ProtocolDefine.packet(ProtocolDefine.ACK_MEDIA_ABILITY, body);
		r[ProtocolDefine.MEDIA_OFF_TYPE] = (byte) type;
		ExtByte.DWORD(r, ProtocolDefine.MEDIA_OFF_CHANNEL, channel);
		r[ProtocolDefine.CONFIG_OFF_RESULT] = (byte) (body == null ? 1 : 0);
		c.send(r);
	}

	private void channelName(StandInDvr.Conn c, byte[] f) throws IOException {
		if (f[ProtocolDefine.CHANNEL_NAME_OFF_OP] == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < m_names.length; i++) {
				sb.append(i == 0 ? "" : "&&").append(m_names[i]);
			}
			c.send(ProtocolDefine.packet(ProtocolDefine.ACK_CHANNEL_NAME, sb.toString().getBytes(StandardCharsets.UTF_8)));
			return;
		}
		String[] names = ProtocolDefine.bodyText(f).split("&&", -1);
		boolean ok = names.length == m_channels;
		if (ok) {
			m_names = names;
		}
		c.send(setReply(ok));
	}

	// --- F5 config (JSON {"Request":{"Channel":n+1,"Name":..,"OperateType":..}}) ---

	private void f5(StandInDvr.Conn c, byte[] f) throws IOException, JSONException {
		JSONObject req = new JSONObject(ProtocolDefine.bodyText(f));
		JSONObject request = req.getJSONObject("Request");
		String name = request.optString("Name");
		int channel = Math.max(0, request.optInt("Channel") - 1);
		boolean set = "SetConfig".equals(request.optString("OperateType"));
		served("f5");
		JSONObject out = new JSONObject();
		int code = forcedCode();
		if (code == 0) {
			if ("DspEncodeCap".equals(name) && !set) {
				out.put(name, dspEncodeCap());
			} else {
				JSONObject[] tables = f5Tables(name);
				if (tables == null) {
					code = 1;
				} else if (channel >= m_channels) {
					code = 2;
				} else if (set) {
					Object v = req.opt(name);
					JSONObject table = v instanceof JSONArray ? ((JSONArray) v).optJSONObject(0) : (JSONObject) v;
					if (table == null) {
						code = 2;
					} else {
						tables[channel] = table;
					}
				} else {
					out.put(name, new JSONArray().put(tables[channel]));
				}
			}
		}
		byte[] r = ProtocolDefine.packet(ProtocolDefine.CMD_F5, out.toString().getBytes(StandardCharsets.UTF_8));
		System.arraycopy(f, 8, r, 8, 4);
		r[12] = (byte) code;
		c.send(r);
	}

	private JSONObject dspEncodeCap() throws JSONException {
		JSONArray assi = new JSONArray();
		for (int i = 0; i < 5; i++) {
			assi.put(EXTRA_SIZES);
		}
		byte[] dsp = block(TYPE_DSP, 1, 0);
		return new JSONObject().put("EncodeModeMask", ENCODE_MODES).put("ImageSizeMask", MAIN_SIZES).put("EncodeCap", 0)
				.put("StreamCap", 3).put("ImageSizeMask_Assi", assi).put("MaxEncodePower", ExtByte.DINT(dsp, 0))
				.put("MaxSupportChannel", ExtByte.DINT(dsp, 4));
	}

	private JSONObject[] f5Tables(String name) throws JSONException {
		if (!PER_CHANNEL.contains(name)) {
			return null;
		}
		JSONObject[] tables = m_f5.get(name);
		if (tables == null) {
			tables = new JSONObject[m_channels];
			for (int ch = 0; ch < m_channels; ch++) {
				JSONObject handler = new JSONObject().put("TimeSection", week(ALL_DAY))
						.put("Record", bits(1 << ch, m_channels)).put("AlarmOut", "1");
				if (name.equals("Encode")) {
					tables[ch] = encodeTable();
				} else if (name.equals("MotionDetect")) {
					JSONArray region = new JSONArray();
					for (int r = 0; r < 18; r++) {
						region.put(new JSONObject().put("En", bits((1 << 22) - 1, 22)));
					}
					tables[ch] = new JSONObject().put("En", 1).put("Level", 3).put("Row", 18).put("Col", 22)
							.put("Region", region).put("EventHandler", handler);
				} else if (name.equals("Record")) {
					tables[ch] = new JSONObject().put("PreRecord", 5).put("Redundancy", 0).put("SnapShot", 0)
							.put("Stream", 0).put("TimeSection", week(ALL_DAY));
				} else if (name.equals("BlindDetect")) {
					tables[ch] = new JSONObject().put("En", 0).put("Level", 3).put("Region", "")
							.put("EventHandler", handler);
				} else {
					tables[ch] = new JSONObject().put("En", 0).put("Name", "Alarm" + (ch + 1))
							.put("SenseMethod", "DigitalInput").put("SensorType", "NO").put("EventHandler", handler);
				}
			}
			m_f5.put(name, tables);
		}
		return tables;
	}

	private static String bits(int mask, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append((mask >> i & 1) == 1 ? '1' : '0');
		}
		return sb.toString();
	}

	private static JSONArray week(String first) {
		JSONArray days = new JSONArray();
		for (int d = 0; d < 7; d++) {
			days.put(new JSONArray().put(first).put(NONE).put(NONE).put(NONE).put(NONE).put(NONE));
		}
		return days;
	}

	private static JSONObject format(int width, int height, int fps, int bitRate) throws JSONException {
		JSONObject video = new JSONObject().put("Compression", "H.264").put("Width", width).put("Height", height)
				.put("BitRateControl", "CBR").put("BitRate", bitRate).put("FPS", fps).put("GOP", fps * 2)
				.put("Quality", 4).put("Pack", "PS").put("Profile", "Main");
		JSONObject audio = new JSONObject().put("Bitrate", 64).put("Compression", "G.711A").put("Frequency", 8000)
				.put("Depth", 16).put("PacketPeriod", 25).put("Mode", 0).put("Pack", "PS");
		return new JSONObject().put("AudioEnable", false).put("VideoEnable", true).put("Audio", audio)
				.put("Video", video);
	}

	private static JSONObject encodeTable() throws JSONException {
		return new JSONObject().put("MainFormat", new JSONArray().put(format(704, 576, 25, 1024)))
				.put("ExtraFormat", new JSONArray().put(format(352, 288, 15, 256)))
				.put("SnapFormat", new JSONArray().put(format(704, 576, 1, 512)));
	}

	// --- F6 (JSON RPC) ---

	private boolean f6(StandInDvr.Conn c, byte[] f) throws IOException, JSONException {
		JSONObject req = new JSONObject(ProtocolDefine.bodyText(f));
		String method = req.optString("method");
		JSONObject params = req.optJSONObject("params");
		if (params == null) {
			params = new JSONObject();
		}
		String name = params.optString("name");
		boolean known = PER_CHANNEL.contains(name) || DEVICE_WIDE.contains(name);
		int channel = params.has("channel") ? params.getInt("channel") : -1;
		JSONObject out = new JSONObject();
		boolean result = true;
		int code = forcedCode();
		if (method.equals("system.listMethod")) {
			out.put("method", new JSONArray(Arrays.asList(METHODS)));
		} else if (method.equals("configManager.getMemberNames")) {
			Object members = owner.state.get(MEMBERS);
			JSONArray names = new JSONArray(members instanceof List ? (List<?>) members : PER_CHANNEL);
			for (int i = 0; !(members instanceof List) && i < DEVICE_WIDE.size(); i++) {
				names.put(DEVICE_WIDE.get(i));
			}
			out.put("names", names);
		} else if (method.equals("configManager.getConfig") && known) {
			served("f6");
			if (channel >= m_channels) {
				code = code == 0 ? 2 : code;
			} else if (PER_CHANNEL.contains(name)) {
				JSONObject[] tables = f6Tables(name);
				out.put("table", channel < 0 ? new JSONArray(Arrays.asList(tables)) : tables[channel]);
			} else {
				out.put("table", f6Device(name));
			}
		} else if (method.equals("configManager.setConfig") && known) {
			served("f6");
			if (code == 0) {
				result = f6Set(name, channel, params.opt("table"));
			}
		} else if (method.equals("encode.getConfigCaps")) {
			out.put("caps", caps(params.optJSONArray("config"), channel));
		} else if (method.equals("netApp.scanWLanDevices")) {
			out.put("wlanDevice", new JSONArray().put(new JSONObject().put("SSID", "standin-ap").put("Strength", 80)
					.put("Encryption", "WPA2")));
		} else {
			return false;
		}
		JSONObject reply = new JSONObject().put("result", result).put("id", req.opt("id"));
		if (out.length() > 0 && code == 0) {
			reply.put("params", out);
		}
		byte[] r = ProtocolDefine.frameF6(reply.toString(), ExtByte.DINT(f, 8), null);
		r[12] = (byte) code;
		c.send(r);
		return true;
	}

	private JSONObject[] f6Tables(String name) throws JSONException {
		JSONObject[] tables = m_f6.get(name);
		if (tables == null) {
			tables = new JSONObject[m_channels];
			for (int ch = 0; ch < m_channels; ch++) {
				JSONObject handler = new JSONObject().put("TimeSection", week(ALL_DAY))
						.put("RecordChannels", new JSONArray().put(ch)).put("AlarmOutChannels", new JSONArray().put(0));
				if (name.equals("Encode")) {
					tables[ch] = encodeTable();
				} else if (name.equals("MotionDetect")) {
					JSONArray region = new JSONArray();
					for (int r = 0; r < 18; r++) {
						region.put((1 << 22) - 1);
					}
					tables[ch] = new JSONObject().put("Enable", true).put("Level", 3).put("Region", region)
							.put("EventHandler", handler);
				} else if (name.equals("Record")) {
					tables[ch] = new JSONObject().put("PreRecord", 5).put("Redundancy", false).put("SnapShot", false)
							.put("Stream", 0).put("TimeSection", week(ALL_DAY));
				} else if (name.equals("BlindDetect")) {
					tables[ch] = new JSONObject().put("Enable", false).put("Level", 3).put("Region", "")
							.put("EventHandler", handler);
				} else {
					tables[ch] = new JSONObject().put("Enable", false).put("Name", "Alarm" + (ch + 1))
							.put("SenseMethod", "DigitalInput").put("SensorType", "NO").put("EventHandler", handler);
				}
			}
			m_f6.put(name, tables);
		}
		return tables;
	}

	private Object f6Device(String name) throws JSONException {
		Object table = m_f6Device.get(name);
		if (table == null) {
			JSONObject handler = new JSONObject().put("TimeSection", week(ALL_DAY))
					.put("RecordChannels", new JSONArray()).put("AlarmOutChannels", new JSONArray().put(0));
			if (name.equals("DDNS")) {
				table = new JSONArray().put(new JSONObject().put("Enable", true).put("Protocol", "DDNS")
						.put("Address", "ddns.example").put("Port", 80).put("HostName", "dvr1")
						.put("UserName", "user").put("Password", "pass").put("Alias", "dvr").put("KeepAlive", 10));
			} else if (name.equals("FlashLight")) {
				table = new JSONObject().put("Enable", false).put("Brightness", 50);
			} else if (name.equals("WLan")) {
				table = new JSONObject().put("eth2", new JSONObject().put("Enable", false).put("SSID", "")
						.put("Encryption", "WPA2").put("Keys", new JSONArray().put("")));
			} else {
				table = new JSONObject().put("Enable", name.equals("StorageNotExist")).put("EventHandler", handler);
				if (name.equals("StorageLowSpace")) {
					((JSONObject) table).put("LowerLimit", 10);
				}
			}
			m_f6Device.put(name, table);
		}
		return table;
	}

	/** Per channel: an object goes to the channel named (or to all), an array entry i to channel i. */
	private boolean f6Set(String name, int channel, Object table) throws JSONException {
		if (DEVICE_WIDE.contains(name)) {
			if (!(table instanceof JSONObject) && !(table instanceof JSONArray)) {
				return false;
			}
			m_f6Device.put(name, table);
			return true;
		}
		JSONObject[] tables = f6Tables(name);
		if (channel >= m_channels) {
			return false;
		}
		if (table instanceof JSONObject) {
			for (int ch = 0; ch < m_channels; ch++) {
				if (channel < 0 || ch == channel) {
					tables[ch] = (JSONObject) table;
				}
			}
			return true;
		}
		if (!(table instanceof JSONArray)) {
			return false;
		}
		JSONArray array = (JSONArray) table;
		if (channel >= 0) {
			JSONObject t = array.optJSONObject(array.length() == 1 ? 0 : channel);
			if (t == null) {
				return false;
			}
			tables[channel] = t;
			return true;
		}
		for (int ch = 0; ch < m_channels && ch < array.length(); ch++) {
			if (array.optJSONObject(ch) != null) {
				tables[ch] = array.getJSONObject(ch);
			}
		}
		return true;
	}

	/**
	 * Capabilities per channel asked: 3 main formats, 1 extra format. The extra stream may go up to
	 * D1 when the main stream given in config is 720p or larger, else up to CIF.
	 */
	private JSONArray caps(JSONArray config, int channel) throws JSONException {
		JSONArray caps = new JSONArray();
		int first = channel < 0 ? 0 : channel;
		int last = channel < 0 ? m_channels - 1 : channel;
		for (int ch = first; ch <= last; ch++) {
			JSONObject table = config == null ? null : config.optJSONObject(config.length() == 1 ? 0 : ch);
			JSONArray mains = table == null ? null : table.optJSONArray("MainFormat");
			JSONObject video = mains == null || mains.optJSONObject(0) == null ? null
					: mains.optJSONObject(0).optJSONObject("Video");
			boolean large = video != null && video.optInt("Width") * video.optInt("Height") >= 1280 * 720;
			JSONArray main = new JSONArray();
			for (int i = 0; i < 3; i++) {
				main.put(capFormat(new String[] {"D1", "HD1", "2CIF", "CIF", "QCIF", "720P", "1080P"}, 8192, 25));
			}
			JSONArray extra = new JSONArray().put(capFormat(large ? new String[] {"D1", "CIF", "QCIF"}
					: new String[] {"CIF", "QCIF"}, large ? 2048 : 1024, large ? 25 : 15));
			caps.put(new JSONObject().put("MainFormat", main).put("ExtraFormat", extra));
		}
		return caps;
	}

	private static JSONObject capFormat(String[] resolutions, int maxBitRate, int fps) throws JSONException {
		JSONObject video = new JSONObject().put("CompressionTypes", new JSONArray().put("H.264").put("MJPG"))
				.put("ResolutionTypes", new JSONArray(Arrays.asList(resolutions)))
				.put("BitRateOptions", new JSONArray().put(32).put(maxBitRate)).put("FPSMax", fps);
		JSONObject audio = new JSONObject().put("CompressionTypes", new JSONArray().put("G.711A").put("PCM"))
				.put("MaxBufferTime", 1000);
		return new JSONObject().put("Video", video).put("Audio", audio);
	}
}
