package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Wire constants that no message file states, and the SDK's time arithmetic. Every packet is a
 * 32-byte header and a body; byte 0 = command, DWORD (little-endian) at 4 = body length.
 */
public class ProtocolDefine {
	public static final int HEADER_LEN = 32;
	public static final int OFF_BODY_LEN = 4;

	// Requests the files give; login (0xA0), media (0x11) and download start (0xC2) write their own.
	public static final int CMD_F4 = 0xF4;
	public static final int CMD_F5 = 0xF5;
	public static final int CMD_F6 = 0xF6;

	// Replies and pushes COperateData dispatches: login 0xB0, record search 0xB6, playback data
	// 0xBB, live data 0xBC.
	public static final int ACK_SYSINFO = 0xB4;

	// Chosen here: keep-alive and logout (no reply).
	public static final int CMD_HEARTBEAT = 0xA1;
	public static final int CMD_LOGOUT = 0xA2;
	/** Logout: the 4 session bytes of the login reply at 8. */
	public static final int LOGOUT_OFF_SESSION = 8;

	// Login reply: [8] 0 = ok, else refused with the result code at [9] (ParamHelper).

	/**
	 * Sub-connection register, the first packet on a sub-connection: DWORD connect id at 8, DWORD
	 * channel count at 12, 4 session bytes at 16, protocol version at 20. The device acknowledges with
	 * the same command, [8] = 0 when registered.
	 */
	public static final int CMD_SUBCONN_REG = 0xF1;
	public static final int SUBCONN_OFF_CONNECTID = 8;
	public static final int SUBCONN_OFF_CHANNELS = 12;
	public static final int SUBCONN_OFF_SESSION = 16;
	public static final int SUBCONN_OFF_PROTOCOL = 20;

	/**
	 * Sys-info query (the sys-info module's SysInfoRequest follows this): [8] = info type; the body
	 * may carry a UTF-8 text argument. Reply ACK_SYSINFO with [8] = the same type, [9] = 0 (answered;
	 * see SysInfoRequest), the value in the body: type 1 = DWORD alarm inputs, DWORD alarm outputs; type 25 = DWORD isSupportNewA5Query;
	 * type 8 = device type text; type 4 = DWORD.
	 */
	public static final int CMD_SYSINFO = 0xA4;
	public static final int SYSINFO_OFF_TYPE = 8;

	/**
	 * PTZ control (the PTZ module's PTZControlRequest follows this), no reply: [8] channel
	 * (0-based), [9] command (AV_IN_PTZ.nType), [10] param1, [11] param2 (speed), [12] 1 = stop,
	 * 0 = start.
	 */
	public static final int CMD_PTZ = 0x12;
	public static final int PTZ_OFF_CHANNEL = 8;
	public static final int PTZ_OFF_TYPE = 9;
	public static final int PTZ_OFF_PARAM1 = 10;
	public static final int PTZ_OFF_PARAM2 = 11;
	public static final int PTZ_OFF_STOP = 12;

	/**
	 * Record search, reply 0xB6. Request: [8] channel (0-based, 0xFF = all), [9]
	 * record type, [10] stream subtype, [11] 0 = first page, 1 = next page, start time at 12 and end
	 * time at 20 (7 bytes each, see putTime). CMD_SEARCH_RECORD_NEW is the same request for
	 * devices that support the newer query (sys-info 25). Reply: [8] channel, body = up to
	 * 16 entries of RECORD_LEN bytes: start time at 0, end time at 7, [14] drive no,
	 * [15] hint, [16] record type, [17] 0 = snapshot, 1 = video, then DWORDs card no at 20,
	 * alarm at 24, file size (KB) at 28, start cluster at 32, important record id at 36.
	 */
	public static final int CMD_SEARCH_RECORD = 0xA6;
	public static final int CMD_SEARCH_RECORD_NEW = 0xA5;
	public static final int SEARCH_OFF_CHANNEL = 8;
	public static final int SEARCH_OFF_TYPE = 9;
	public static final int SEARCH_OFF_SUBTYPE = 10;
	public static final int SEARCH_OFF_CONTINUE = 11;
	public static final int SEARCH_OFF_START = 12;
	public static final int SEARCH_OFF_END = 20;
	public static final int RECORD_LEN = 40;
	public static final int REC_OFF_START = 0;
	public static final int REC_OFF_END = 7;
	public static final int REC_OFF_DRIVE = 14;
	public static final int REC_OFF_HINT = 15;
	public static final int REC_OFF_RECTYPE = 16;
	public static final int REC_OFF_AV = 17;
	public static final int REC_OFF_CARD = 20;
	public static final int REC_OFF_ALARM = 24;
	public static final int REC_OFF_SIZE = 28;
	public static final int REC_OFF_CLUSTER = 32;
	public static final int REC_OFF_IMPORTANT = 36;

	/**
	 * Download control, no reply. Below protocol 6: [8] = channel + 1 (as download start);
	 * pause [9] 1 = pause, 0 = resume; seek DWORD offset seconds at 12, DWORD offset bytes at 16
	 * (-1 = unused). From protocol 6 the same requests go as F4 text (TransactionID, Method,
	 * ParameterName PlayBack.pause / PlayBack.seek / PlayBack.stop, channel, ConnectionID, ...).
	 */
	public static final int CMD_DOWNLOAD_STOP = 0xC3;
	public static final int CMD_DOWNLOAD_PAUSE = 0xC4;
	public static final int CMD_DOWNLOAD_SEEK = 0xC5;
	public static final int DOWNLOAD_OFF_CHANNEL = 8;
	public static final int DOWNLOAD_OFF_PAUSE = 9;
	public static final int DOWNLOAD_OFF_SEEK_TIME = 12;
	public static final int DOWNLOAD_OFF_SEEK_BYTE = 16;

	// Playback data 0xBB: [8] channel + 1; end of file = body length 0 (or LE int 18 at 15).
	// Live data 0xBC: [2] channel high byte, [8] channel low byte, [16] 1 = no right.

	/**
	 * Time base of getSeconds/getAV_Time: seconds since 1970-01-01 00:00:00, the fields read as UTC
	 * (no zone shift). Player positions handed to getAV_Time use the same base.
	 */
	public static long getSeconds(AV_Time t) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(t.nYear, t.nMonth - 1, t.nDay, t.nHour, t.nMinute, t.nSecond);
		return c.getTimeInMillis() / 1000L;
	}

	public static AV_Time getAV_Time(int seconds) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis((seconds & 0xFFFFFFFFL) * 1000L);
		return new AV_Time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0);
	}

	/** a - b in seconds. */
	public static int getDifSeconds(AV_Time a, AV_Time b) {
		return (int) (getSeconds(a) - getSeconds(b));
	}

	/** Field by field, so times that are not valid dates still order as written. */
	public static int timeCmp(AV_Time a, AV_Time b) {
		int[] x = {a.nYear, a.nMonth, a.nDay, a.nHour, a.nMinute, a.nSecond};
		int[] y = {b.nYear, b.nMonth, b.nDay, b.nHour, b.nMinute, b.nSecond};
		for (int i = 0; i < x.length; i++) {
			if (x[i] != y[i]) {
				return x[i] < y[i] ? -1 : 1;
			}
		}
		return 0;
	}

	/** Writes a time field: LE short year, then month, day, hour, minute, second bytes. */
	public static void putTime(byte[] buf, int off, AV_Time t) {
		ExtByte.SHORT(buf, off, t.nYear);
		buf[off + 2] = (byte) t.nMonth;
		buf[off + 3] = (byte) t.nDay;
		buf[off + 4] = (byte) t.nHour;
		buf[off + 5] = (byte) t.nMinute;
		buf[off + 6] = (byte) t.nSecond;
	}

	public static AV_Time getTime(byte[] buf, int off) {
		return new AV_Time((buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8), buf[off + 2] & 0xFF, buf[off + 3] & 0xFF,
				buf[off + 4] & 0xFF, buf[off + 5] & 0xFF, buf[off + 6] & 0xFF, 0);
	}

	/** A header of the given command with the body copied after it. */
	public static byte[] packet(int cmd, byte[] body) {
		int len = body == null ? 0 : body.length;
		byte[] buf = new byte[HEADER_LEN + len];
		buf[0] = (byte) cmd;
		ExtByte.DWORD(buf, OFF_BODY_LEN, len);
		if (len > 0) {
			System.arraycopy(body, 0, buf, HEADER_LEN, len);
		}
		return buf;
	}

	/**
	 * An F6 frame around a JSON text: body length at 4 and 16, sequence id at 8, the 4 session
	 * bytes at 24 (as F6CommonRequest writes it).
	 */
	public static byte[] frameF6(String json, int seq, byte[] session) {
		byte[] body;
		try {
			body = json.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		byte[] buf = packet(CMD_F6, body);
		ExtByte.DWORD(buf, 8, seq);
		ExtByte.DWORD(buf, 16, body.length);
		if (session != null) {
			System.arraycopy(session, 0, buf, 24, Math.min(4, session.length));
		}
		return buf;
	}

	/** The body of a packet as UTF-8 text ("" when there is none). */
	public static String bodyText(byte[] data) {
		if (data == null || data.length <= HEADER_LEN) {
			return "";
		}
		try {
			return new String(data, HEADER_LEN, data.length - HEADER_LEN, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	// --- Configuration (the config PDUs). ---

	/**
	 * Binary config read: [8] config type, [9] subtype, [10] channel + 1 (0 = all). Reply
	 * ACK_CONFIG_GET with the same three bytes, [11] 0 = answered (else the type is unknown), the
	 * block as body (layouts in NativeProtocolHelper).
	 */
	public static final int CMD_CONFIG_GET = 0xA3;
	public static final int ACK_CONFIG_GET = 0xB3;
	/** Binary config write: the same header bytes, the block as body. Reply ACK_CONFIG_SET, [11] 0 = written. */
	public static final int CMD_CONFIG_SET = 0xA7;
	public static final int ACK_CONFIG_SET = 0xC1;
	public static final int CONFIG_OFF_TYPE = 8;
	public static final int CONFIG_OFF_SUBTYPE = 9;
	public static final int CONFIG_OFF_CHANNEL = 10;
	public static final int CONFIG_OFF_RESULT = 11;
	/** The MMS (alarm message) block, a UTF-8 text, for E_ConfigType.MMS_CFG. */
	public static final int CFG_TYPE_MMS = 0x8E;

	/**
	 * Media ability: [8] info type, DWORD channel (or sub id) at 12. Reply ACK_MEDIA_ABILITY with
	 * the same two fields, [11] 0 = answered, the ability as body.
	 */
	public static final int CMD_MEDIA_ABILITY = 0xA9;
	public static final int ACK_MEDIA_ABILITY = 0x83;
	public static final int MEDIA_OFF_TYPE = 8;
	public static final int MEDIA_OFF_CHANNEL = 12;

	/**
	 * Channel names: [8] 0 = read, reply ACK_CHANNEL_NAME; 1 = write, reply ACK_CONFIG_SET ([11] 0 =
	 * written). Body both ways: the UTF-8 names in channel order joined by "&&".
	 */
	public static final int CMD_CHANNEL_NAME = 0xA8;
	public static final int ACK_CHANNEL_NAME = 0xB8;
	public static final int CHANNEL_NAME_OFF_OP = 8;
}
