package com.mm.android.avnetsdk.protocolstack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The configManager.setConfig text of the F6 set requests (as AlarmSetConfigRequest writes it). */
final class ConfigSetJson {
	private ConfigSetJson() {
	}

	/** One table goes as a bare object, several as an array; channel -1 leaves "channel" out. */
	static String build(JSONObject[] tables, String name, int channel, int seq, byte[] session) throws JSONException {
		Object table;
		if (tables.length == 1) {
			table = tables[0];
		} else {
			JSONArray array = new JSONArray();
			for (JSONObject t : tables) {
				array.put(t);
			}
			table = array;
		}
		JSONObject params = new JSONObject();
		params.put("table", table);
		params.put("name", name);
		if (channel != -1) {
			params.put("channel", channel);
		}
		JSONObject request = new JSONObject();
		request.put("params", params);
		request.put("method", "configManager.setConfig");
		request.put("id", seq);
		if (session != null && session.length >= 4) {
			request.put("session", ByteBuffer.wrap(session).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
		}
		return request.toString();
	}
}
