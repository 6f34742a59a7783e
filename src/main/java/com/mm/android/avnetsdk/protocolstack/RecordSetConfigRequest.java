/*
 * Turns a Record into the JSON set call. Each RecordOption becomes one table object.
 * ConfigSetJson.build wraps the tables with the method, channel, sequence and session into
 * mJsonString, and the parent's Serialize packs that string.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the record plan; keys as RecordGetConfigResponse reads them. Each section's E is its record
 * types (TimeSection's booleans), so the caller's Record is not changed.
 */
public class RecordSetConfigRequest extends F6ConfigSetRequest {
	private Record m_record;

	public RecordSetConfigRequest(Record record) {
		m_record = record;
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONObject[] tables = new JSONObject[m_record.tables.length];
			for (int i = 0; i < tables.length; i++) {
				tables[i] = toJson(m_record.tables[i]);
			}
			// mJsonString has to be set before super.Serialize, which packs it. A JSONException
			// returns null instead of packing a partly built string.
			mJsonString = ConfigSetJson.build(tables, mMethodName, mChannelID, m_nSequenceID, m_session);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return super.Serialize();
	}

	static JSONObject toJson(RecordOption option) throws JSONException {
		JSONArray days = new JSONArray();
		for (TimeSection[] day : option.stuTimeSect) {
			JSONArray sections = new JSONArray();
			for (TimeSection t : day) {
				// A null slot is still written, as a fresh TimeSection with mask 0, so each day's
				// array has as many entries as the caller's.
				sections.put(t == null ? new TimeSection().format(0) : t.format(t.getRecordMask()));
			}
			days.put(sections);
		}
		return new JSONObject().put("PreRecord", option.preRecord).put("Redundancy", option.redundancy)
				.put("SnapShot", option.snapShot).put("Stream", option.stream).put("TimeSection", days);
	}
}
