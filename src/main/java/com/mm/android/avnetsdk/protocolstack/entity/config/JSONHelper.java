/*
 * Converts an EventHandler's weekly schedule and its record and alarm-out masks to and from the F6
 * and F5 JSON shapes described below. Both formats share readTimeSections and writeTimeSections
 * and differ only in how the masks are encoded: F6 uses channel lists, and F5 uses bit strings
 * whose length the caller passes as counts.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventHandler to and from JSON. F6: {"TimeSection":[7 x [6 x "E HH:MM:SS-HH:MM:SS"]],
 * "RecordChannels":[n..],"AlarmOutChannels":[n..]}. F5: the same TimeSection, "Record" and
 * "AlarmOut" as bit strings, character n = channel / output n, as the device writes them.
 */
public class JSONHelper {

	/**
	 * Missing list keys still overwrite the masks with 0, because listToMask treats a null array
	 * as empty.
	 */
	public void deserializeEventHandler(JSONObject json, EventHandler handler) throws JSONException {
		readTimeSections(json, handler);
		handler.nRecordMask = listToMask(json.optJSONArray("RecordChannels"));
		handler.nAlarmOutMask = listToMask(json.optJSONArray("AlarmOutChannels"));
	}

	public void serializeEventHandler(JSONObject json, EventHandler handler) throws JSONException {
		if (handler == null) {
			return;
		}
		writeTimeSections(json, handler);
		json.put("RecordChannels", maskToList(handler.nRecordMask));
		json.put("AlarmOutChannels", maskToList(handler.nAlarmOutMask));
	}

	public void deserializeF5EventHandler(JSONObject json, EventHandler handler) throws JSONException {
		readTimeSections(json, handler);
		// A missing key reads as an empty string, which bitsToMask turns into mask 0.
		handler.nRecordMask = bitsToMask(json.optString("Record"));
		handler.nAlarmOutMask = bitsToMask(json.optString("AlarmOut"));
	}

	public void serializeF5EventHandler(JSONObject json, EventHandler handler, int chnCount, int alarmOutCount)
			throws JSONException {
		if (handler == null) {
			return;
		}
		writeTimeSections(json, handler);
		json.put("Record", maskToBits(handler.nRecordMask, chnCount));
		json.put("AlarmOut", maskToBits(handler.nAlarmOutMask, alarmOutCount));
	}

	private static void readTimeSections(JSONObject json, EventHandler handler) throws JSONException {
		JSONArray days = json.optJSONArray("TimeSection");
		// Both loops stop at the shorter of the JSON and the handler's arrays, so extra entries
		// are ignored and absent ones keep their existing cells.
		for (int d = 0; days != null && d < days.length() && d < handler.stuTimeSect.length; d++) {
			JSONArray day = days.getJSONArray(d);
			for (int i = 0; i < day.length() && i < handler.stuTimeSect[d].length; i++) {
				try {
					// A NumberFormatException from parse is an IllegalArgumentException, so any
					// malformed section becomes a JSONException.
					handler.stuTimeSect[d][i] = TimeSection.parse(day.getString(i));
				} catch (IllegalArgumentException e) {
					throw new JSONException("bad TimeSection " + day.getString(i));
				}
			}
		}
	}

	private static void writeTimeSections(JSONObject json, EventHandler handler) throws JSONException {
		JSONArray days = new JSONArray();
		for (TimeSection[] day : handler.stuTimeSect) {
			JSONArray sections = new JSONArray();
			for (TimeSection t : day) {
				// Writes nEnable as stored rather than deriving it from the booleans; a null cell
				// becomes "0 00:00:00-00:00:00".
				sections.put(t == null ? new TimeSection().format(0) : t.format(t.nEnable));
			}
			days.put(sections);
		}
		json.put("TimeSection", days);
	}

	private static int listToMask(JSONArray list) throws JSONException {
		int mask = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each entry sets its own bit, so [0, 2] gives 5.
			mask |= 1 << list.getInt(i);
		}
		return mask;
	}

	private static JSONArray maskToList(int mask) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < 32; i++) {
			if ((mask & (1 << i)) != 0) {
				list.put(i);
			}
		}
		return list;
	}

	private static int bitsToMask(String bits) {
		int mask = 0;
		for (int i = 0; i < bits.length() && i < 32; i++) {
			// Character i maps to bit i and only '1' sets it, so "0110" gives 6.
			if (bits.charAt(i) == '1') {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	private static String maskToBits(int mask, int count) {
		StringBuilder sb = new StringBuilder();
		// Emits min(count, 32) characters, so mask 6 with count 4 gives "0110".
		for (int i = 0; i < count && i < 32; i++) {
			sb.append((mask & (1 << i)) != 0 ? '1' : '0');
		}
		return sb.toString();
	}
}
