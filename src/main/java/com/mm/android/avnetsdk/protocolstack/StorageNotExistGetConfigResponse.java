package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configManager reply read as it stands: value = params.table (a JSONObject, or a JSONArray for
 * every channel), m_params = the whole params. Serves every config without an entity of its own
 * (the storage events, FlashLight, WLan).
 */
public class StorageNotExistGetConfigResponse extends F6CommonResponse {
	public JSONObject m_params;

	@Override
	public boolean Deserialize(byte[] data) {
		if (!super.Deserialize(data)) {
			return false;
		}
		try {
			m_params = new JSONObject(ProtocolDefine.bodyText(data)).optJSONObject("params");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		if (m_params == null) {
			m_params = new JSONObject();
		}
		value = m_params.opt("table");
		return true;
	}
}
