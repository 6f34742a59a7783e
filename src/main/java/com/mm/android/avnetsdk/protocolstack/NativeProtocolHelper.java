package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_BLINDDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.utilty.ExtByte;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's binary packing helpers (plain Java), with the layouts of the device's config blobs.
 */
public class NativeProtocolHelper {

	/**
	 * Triple-DES (ECB, zero padding to 8 bytes) of src[off, off+len) into out. The key's first
	 * keyLen bytes are used, zero-filled to 24 bytes. Returns false when out is too small or the
	 * cipher is missing.
	 */
	public static boolean desEncrypt(byte[] out, byte[] src, int off, int len, byte[] key, int keyLen) {
		int padded = (len + 7) / 8 * 8;
		if (out == null || src == null || key == null || out.length < padded || off < 0 || off + len > src.length) {
			return false;
		}
		byte[] k = new byte[24];
		System.arraycopy(key, 0, k, 0, Math.min(Math.min(keyLen, key.length), 24));
		byte[] in = new byte[padded];
		System.arraycopy(src, off, in, 0, len);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			byte[] enc = cipher.doFinal(in);
			System.arraycopy(enc, 0, out, 0, enc.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Packs a time into 4 bytes (little-endian DWORD): second bits 0-5, minute 6-11, hour 12-16,
	 * day 17-21, month 22-25, year - 2000 bits 26-31. Returns the packed value.
	 */
	public static int getDHTIMEBuffer(byte[] out, int year, int month, int day, int hour, int minute, int second) {
		int v = (second & 0x3F) | ((minute & 0x3F) << 6) | ((hour & 0x1F) << 12) | ((day & 0x1F) << 17)
				| ((month & 0x0F) << 22) | (((year - 2000) & 0x3F) << 26);
		if (out != null && out.length >= 4) {
			ExtByte.DWORD(out, 0, v);
		}
		return v;
	}

	/**
	 * Reads the extra-stream table of a media-ability reply (payload without header): DWORD stream
	 * mask at 0 (bit 0x2 = an extra stream exists), then per main resolution index i a DWORD at
	 * 4 + 4*i with the extra-stream resolutions allowed with it (up to out.length entries). Returns
	 * the stream mask, 0 when the payload is too short.
	 */
	public static int getExtStream(byte[] mediaAbility, int[] out) {
		if (mediaAbility == null || mediaAbility.length < 4) {
			return 0;
		}
		int mask = ExtByte.DINT(mediaAbility, 0);
		if (out != null) {
			for (int i = 0; i < out.length && 4 + 4 * i + 4 <= mediaAbility.length; i++) {
				out[i] = ExtByte.DINT(mediaAbility, 4 + 4 * i);
			}
		}
		return mask;
	}

	// --- Config blobs (the payload after the 32-byte header), little-endian DWORDs unless noted.
	// Event blocks (0x7C) hold every channel one after another; a worksheet (0x7D) is one channel's
	// week, 7 days x 6 TIMESECTIONs, day-major. ---

	/** CONFIG_ALARM: enable, sensor type, record mask, alarm-out mask. */
	public static final int ALARM_LEN = 16;
	/** CONFIG_BLINDDETECT: enable, level, record mask, alarm-out mask. */
	public static final int BLIND_LEN = 16;
	/** CONFIG_MOTIONDETECT: enable, level, row, col, record mask, alarm-out mask, MAX_ROWS region rows. */
	public static final int MOTION_LEN = 24 + 4 * CONFIG_MOTIONDETECT.MAX_ROWS;
	/** TIMESECTION: bytes enable, begin hour, minute, second, end hour, minute, second, 0. */
	public static final int SECTION_LEN = 8;
	/**
	 * ClassEncodeOption per channel: main stream at 0, extra stream at 16, each as bytes video
	 * enable, audio enable, encode mode, image size, frames, bit-rate control, quality, 0, then
	 * DWORD I-frame interval, DWORD bit rate.
	 */
	public static final int ENCODE_LEN = 32;
	/** ClassDevDspCap: max encode power, max supported channels. */
	public static final int DSPCAP_LEN = 8;

	private static int count(byte[] buf, int off, int len, int each, int max) {
		if (buf == null) {
			return 0;
		}
		return Math.max(0, Math.min(max, (Math.min(len, buf.length) - off) / each));
	}

	public static CONFIG_ALARM[] getAlarmEvent(byte[] buf, int chnCount, int bufLen) {
		CONFIG_ALARM[] out = new CONFIG_ALARM[count(buf, 0, bufLen, ALARM_LEN, chnCount)];
		for (int i = 0; i < out.length; i++) {
			int o = i * ALARM_LEN;
			out[i] = new CONFIG_ALARM();
			out[i].iEnable = ExtByte.DINT(buf, o);
			out[i].iSensorType = ExtByte.DINT(buf, o + 4);
			out[i].iRecordMask = ExtByte.DINT(buf, o + 8);
			out[i].iAlarmOutMask = ExtByte.DINT(buf, o + 12);
		}
		return out;
	}

	/** Writes cfg[i] over channel i of buf; false when buf is too short for all of them. */
	public static boolean setAlarmEvent(byte[] buf, CONFIG_ALARM[] cfg, int chnCount, int bufLen) {
		int n = count(buf, 0, bufLen, ALARM_LEN, chnCount);
		for (int i = 0; i < n && i < cfg.length; i++) {
			int o = i * ALARM_LEN;
			ExtByte.DWORD(buf, o, cfg[i].iEnable);
			ExtByte.DWORD(buf, o + 4, cfg[i].iSensorType);
			ExtByte.DWORD(buf, o + 8, cfg[i].iRecordMask);
			ExtByte.DWORD(buf, o + 12, cfg[i].iAlarmOutMask);
		}
		return cfg.length <= n;
	}

	/** Channel -1 gives every channel; another gives that channel alone (an empty array when absent). */
	public static CONFIG_BLINDDETECT[] getCoverEvent(byte[] buf, int chnCount, int channelID) {
		int n = count(buf, 0, buf == null ? 0 : buf.length, BLIND_LEN, chnCount);
		int first = channelID < 0 ? 0 : channelID;
		int num = channelID < 0 ? n : (channelID < n ? 1 : 0);
		CONFIG_BLINDDETECT[] out = new CONFIG_BLINDDETECT[num];
		for (int i = 0; i < num; i++) {
			int o = (first + i) * BLIND_LEN;
			out[i] = new CONFIG_BLINDDETECT();
			out[i].iEnable = ExtByte.DINT(buf, o);
			out[i].iLevel = ExtByte.DINT(buf, o + 4);
			out[i].iRecordMask = ExtByte.DINT(buf, o + 8);
			out[i].iAlarmOutMask = ExtByte.DINT(buf, o + 12);
		}
		return out;
	}

	/**
	 * Channel -1 writes cfg[i] over channel i; another writes that channel's entry (cfg[0] when cfg
	 * holds one, else cfg[channelID]).
	 */
	public static boolean setCoverEvent(byte[] buf, CONFIG_BLINDDETECT[] cfg, int chnCount, int channelID) {
		int n = count(buf, 0, buf == null ? 0 : buf.length, BLIND_LEN, chnCount);
		for (int ch = 0; ch < n; ch++) {
			int src = channelID < 0 ? ch : (ch == channelID ? (cfg.length == 1 ? 0 : ch) : -1);
			if (src < 0 || src >= cfg.length) {
				continue;
			}
			int o = ch * BLIND_LEN;
			ExtByte.DWORD(buf, o, cfg[src].iEnable);
			ExtByte.DWORD(buf, o + 4, cfg[src].iLevel);
			ExtByte.DWORD(buf, o + 8, cfg[src].iRecordMask);
			ExtByte.DWORD(buf, o + 12, cfg[src].iAlarmOutMask);
		}
		return channelID < n;
	}

	public static CONFIG_MOTIONDETECT[] getMotionEvent(byte[] buf, int chnCount, int bufLen) {
		CONFIG_MOTIONDETECT[] out = new CONFIG_MOTIONDETECT[count(buf, 0, bufLen, MOTION_LEN, chnCount)];
		for (int i = 0; i < out.length; i++) {
			int o = i * MOTION_LEN;
			CONFIG_MOTIONDETECT m = new CONFIG_MOTIONDETECT();
			m.iEnable = ExtByte.DINT(buf, o);
			m.iLevel = ExtByte.DINT(buf, o + 4);
			m.iRow = ExtByte.DINT(buf, o + 8);
			m.iCol = ExtByte.DINT(buf, o + 12);
			m.iRecordMask = ExtByte.DINT(buf, o + 16);
			m.iAlarmOutMask = ExtByte.DINT(buf, o + 20);
			for (int r = 0; r < CONFIG_MOTIONDETECT.MAX_ROWS; r++) {
				m.iRegion[r] = ExtByte.DINT(buf, o + 24 + 4 * r);
			}
			out[i] = m;
		}
		return out;
	}

	public static boolean setMotionEvent(byte[] buf, CONFIG_MOTIONDETECT[] cfg, int chnCount, int bufLen) {
		int n = count(buf, 0, bufLen, MOTION_LEN, chnCount);
		for (int i = 0; i < n && i < cfg.length; i++) {
			int o = i * MOTION_LEN;
			CONFIG_MOTIONDETECT m = cfg[i];
			ExtByte.DWORD(buf, o, m.iEnable);
			ExtByte.DWORD(buf, o + 4, m.iLevel);
			ExtByte.DWORD(buf, o + 8, m.iRow);
			ExtByte.DWORD(buf, o + 12, m.iCol);
			ExtByte.DWORD(buf, o + 16, m.iRecordMask);
			ExtByte.DWORD(buf, o + 20, m.iAlarmOutMask);
			for (int r = 0; r < CONFIG_MOTIONDETECT.MAX_ROWS; r++) {
				ExtByte.DWORD(buf, o + 24 + 4 * r, r < m.iRegion.length ? m.iRegion[r] : 0);
			}
		}
		return cfg.length <= n;
	}

	/** The week of a worksheet block; sections past the end of a short buffer stay empty. */
	public static CONFIG_WORKSHEET getWorkSheet(byte[] buf) {
		CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
		int n = count(buf, 0, buf == null ? 0 : buf.length, SECTION_LEN, 42);
		for (int i = 0; i < n; i++) {
			TIMESECTION t = sheet.tsSchedule[i / 6].timesection[i % 6];
			int o = i * SECTION_LEN;
			t.iEnable = buf[o] & 0xFF;
			t.iBeginHour = buf[o + 1];
			t.iBeginMin = buf[o + 2];
			t.iBeginSec = buf[o + 3];
			t.iEndHour = buf[o + 4];
			t.iEndMin = buf[o + 5];
			t.iEndSec = buf[o + 6];
		}
		return sheet;
	}

	/** Writes the 42 sections (day * 6 + section); a null entry takes sheet's section instead. */
	public static boolean setWorkSheet(byte[] buf, CONFIG_WORKSHEET sheet, TIMESECTION[] sections) {
		int n = count(buf, 0, buf == null ? 0 : buf.length, SECTION_LEN, 42);
		for (int i = 0; i < n; i++) {
			TIMESECTION t = sections != null && i < sections.length && sections[i] != null ? sections[i]
					: sheet.tsSchedule[i / 6].timesection[i % 6];
			int o = i * SECTION_LEN;
			buf[o] = (byte) t.iEnable;
			buf[o + 1] = (byte) t.iBeginHour;
			buf[o + 2] = (byte) t.iBeginMin;
			buf[o + 3] = (byte) t.iBeginSec;
			buf[o + 4] = (byte) t.iEndHour;
			buf[o + 5] = (byte) t.iEndMin;
			buf[o + 6] = (byte) t.iEndSec;
			buf[o + 7] = 0;
		}
		return n == 42;
	}

	public static ClassEncodeOption[] getAssiOption(byte[] buf, int offset, int chnCount) {
		ClassEncodeOption[] out = new ClassEncodeOption[count(buf, offset, buf == null ? 0 : buf.length, ENCODE_LEN,
				chnCount)];
		for (int i = 0; i < out.length; i++) {
			int o = offset + i * ENCODE_LEN;
			ClassEncodeOption e = new ClassEncodeOption();
			e.mainVideoEnable = buf[o];
			e.mainAudioEnable = buf[o + 1];
			e.mainEncodeMode = buf[o + 2] & 0xFF;
			e.mainImageSize = buf[o + 3];
			e.mainFrames = buf[o + 4];
			e.mainBitRateControl = buf[o + 5];
			e.mainQuality = buf[o + 6];
			e.mainIFrameInterval = ExtByte.DINT(buf, o + 8);
			e.mainBitRate = ExtByte.DINT(buf, o + 12);
			o += 16;
			e.VideoEnable = buf[o];
			e.AudioEnable = buf[o + 1];
			e.EncodeMode = buf[o + 2] & 0xFF;
			e.ImageSize = buf[o + 3];
			e.Frames = buf[o + 4];
			e.BitRateControl = buf[o + 5];
			e.Quality = buf[o + 6];
			e.IFrameInterval = ExtByte.DINT(buf, o + 8);
			e.BitRate = ExtByte.DINT(buf, o + 12);
			out[i] = e;
		}
		return out;
	}

	/** Writes opts[channel] over that channel of the block. */
	public static boolean setAssiOption(byte[] buf, ClassEncodeOption[] opts, int channel) {
		if (buf == null || channel < 0 || channel >= opts.length || (channel + 1) * ENCODE_LEN > buf.length) {
			return false;
		}
		ClassEncodeOption e = opts[channel];
		int o = channel * ENCODE_LEN;
		buf[o] = e.mainVideoEnable;
		buf[o + 1] = e.mainAudioEnable;
		buf[o + 2] = (byte) e.mainEncodeMode;
		buf[o + 3] = e.mainImageSize;
		buf[o + 4] = e.mainFrames;
		buf[o + 5] = e.mainBitRateControl;
		buf[o + 6] = e.mainQuality;
		ExtByte.DWORD(buf, o + 8, e.mainIFrameInterval);
		ExtByte.DWORD(buf, o + 12, e.mainBitRate);
		o += 16;
		buf[o] = e.VideoEnable;
		buf[o + 1] = e.AudioEnable;
		buf[o + 2] = (byte) e.EncodeMode;
		buf[o + 3] = e.ImageSize;
		buf[o + 4] = e.Frames;
		buf[o + 5] = e.BitRateControl;
		buf[o + 6] = e.Quality;
		ExtByte.DWORD(buf, o + 8, e.IFrameInterval);
		ExtByte.DWORD(buf, o + 12, e.BitRate);
		return true;
	}

	/** Zeros when the payload is too short. */
	public static ClassDevDspCap getDevDspCap(byte[] buf, int offset) {
		ClassDevDspCap cap = new ClassDevDspCap();
		if (buf != null && offset >= 0 && offset + DSPCAP_LEN <= buf.length) {
			cap.MaxEncodePower = ExtByte.DINT(buf, offset);
			cap.MaxSupportChannel = ExtByte.DINT(buf, offset + 4);
		}
		return cap;
	}
}
