package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.Locale;

/**
 * One time section of a schedule. On the wire (F6/F5 text "E HH:MM:SS-HH:MM:SS" and the binary
 * TIMESECTION) nEnable is a record-type mask: bit 0 general, bit 1 motion, bit 2 alarm. The entity
 * keeps the record types as the three booleans; the serialize* methods fill them from nEnable after
 * a read, deserializeRecordTypeToBinary puts them back into nEnable before a binary write.
 */
public class TimeSection {
	public static final int TYPE_GENERAL = 0x1;
	public static final int TYPE_MOTION = 0x2;
	public static final int TYPE_ALARM = 0x4;

	public int nEnable;
	public int nBeginHour;
	public int nBeginMinute;
	public int nBeginSecond;
	public int nEndHour;
	public int nEndMinute;
	public int nEndSecond;

	public boolean bGeneral;
	public boolean bMotion;
	public boolean bAlarm;

	/** After an F6 or F5 read. */
	public void serializeRecordType() {
		fromMask(nEnable);
	}

	/** After a binary read; the binary mask has the same bits as the text form. */
	public void serializeRecordTypeToBinary() {
		fromMask(nEnable);
	}

	/** Before a binary write. */
	public void deserializeRecordTypeToBinary() {
		nEnable = getRecordMask();
	}

	public int getRecordMask() {
		return (bGeneral ? TYPE_GENERAL : 0) | (bMotion ? TYPE_MOTION : 0) | (bAlarm ? TYPE_ALARM : 0);
	}

	private void fromMask(int mask) {
		bGeneral = (mask & TYPE_GENERAL) != 0;
		bMotion = (mask & TYPE_MOTION) != 0;
		bAlarm = (mask & TYPE_ALARM) != 0;
	}

	/** "E HH:MM:SS-HH:MM:SS" with the given enable value. */
	public String format(int enable) {
		return String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", enable, nBeginHour, nBeginMinute,
				nBeginSecond, nEndHour, nEndMinute, nEndSecond);
	}

	/** Reads "E HH:MM:SS-HH:MM:SS"; an end hour above 23 means the end of the day. */
	public static TimeSection parse(String text) {
		String[] s = text.trim().split("[ \\-:]");
		if (s.length < 7) {
			throw new IllegalArgumentException("time section: " + text);
		}
		TimeSection t = new TimeSection();
		t.nEnable = Integer.parseInt(s[0]);
		t.nBeginHour = Integer.parseInt(s[1]);
		t.nBeginMinute = Integer.parseInt(s[2]);
		t.nBeginSecond = Integer.parseInt(s[3]);
		t.nEndHour = Integer.parseInt(s[4]);
		t.nEndMinute = Integer.parseInt(s[5]);
		t.nEndSecond = Integer.parseInt(s[6]);
		if (t.nEndHour > 23) {
			t.nEndHour = 23;
			t.nEndMinute = 59;
			t.nEndSecond = 59;
		}
		return t;
	}

	/** 7 days x 6 empty sections. */
	public static TimeSection[][] week() {
		TimeSection[][] w = new TimeSection[7][6];
		for (int d = 0; d < 7; d++) {
			for (int i = 0; i < 6; i++) {
				w[d][i] = new TimeSection();
			}
		}
		return w;
	}
}
