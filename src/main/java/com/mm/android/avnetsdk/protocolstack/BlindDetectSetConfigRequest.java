/*
 * Builds a configManager.setConfig request from a BlindDetect. Each option becomes one JSON table
 * with Enable, EventHandler, Level and Region. ConfigSetJson wraps these tables with the method
 * name, channel, sequence ID and session.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** Sets the blind detection tables; keys as BlindDetectGetConfigResponse reads them. */
public class BlindDetectSetConfigRequest extends F6ConfigSetRequest {
	private BlindDetect m_blindDetect;

	public BlindDetectSetConfigRequest(BlindDetect blindDetect) {
		m_blindDetect = blindDetect;
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONHelper helper = new JSONHelper();
			// There is one table per option, and ConfigSetJson sends a single option as a bare
			// object, not as an array.
			JSONObject[] tables = new JSONObject[m_blindDetect.tables.length];
			for (int i = 0; i < tables.length; i++) {
				BlindDetectOption option = m_blindDetect.tables[i];
				JSONObject handler = new JSONObject();
				helper.serializeEventHandler(handler, option.eventHandler);
				// A null region is sent as an empty string, so every table carries a Region key.
				tables[i] = new JSONObject().put("Enable", option.enable).put("EventHandler", handler)
						.put("Level", option.level).put("Region", option.region == null ? "" : option.region);
			}
			mJsonString = ConfigSetJson.build(tables, mMethodName, mChannelID, m_nSequenceID, m_session);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure returns null instead of a packet.
			return null;
		}
		// The base serialization runs only after mJsonString has been filled.
		return super.Serialize();
	}
}
