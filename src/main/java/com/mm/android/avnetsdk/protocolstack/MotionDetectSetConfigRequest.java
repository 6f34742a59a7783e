/*
 * Turns each MotionDetectOption into a JSON table and passes the array, with the inherited name,
 * channel, sequence and session, to ConfigSetJson.build. F6ConfigSetRequest then frames the
 * resulting mJsonString. The inherited fields must be set before Serialize.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sets the motion detection tables; keys as MotionDetectGetConfigResponse reads them. */
public class MotionDetectSetConfigRequest extends F6ConfigSetRequest {
	private MotionDetect m_motionDetect;

	public MotionDetectSetConfigRequest(MotionDetect motionDetect) {
		m_motionDetect = motionDetect;
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONHelper helper = new JSONHelper();
			// One JSON object per table, in the same order; m_motionDetect.tables must be
			// non-null.
			JSONObject[] tables = new JSONObject[m_motionDetect.tables.length];
			for (int i = 0; i < tables.length; i++) {
				MotionDetectOption option = m_motionDetect.tables[i];
				JSONObject handler = new JSONObject();
				helper.serializeEventHandler(handler, option.eventHandler);
				JSONArray region = new JSONArray();
				// Each row goes out as a JSON number, e.g. 0x3FF becomes 1023.
				for (long row : option.region) {
					region.put(row);
				}
				tables[i] = new JSONObject().put("Enable", option.enable).put("EventHandler", handler)
						.put("Level", option.level).put("Region", region);
			}
			mJsonString = ConfigSetJson.build(tables, mMethodName, mChannelID, m_nSequenceID, m_session);
		} catch (JSONException e) {
			e.printStackTrace();
			// mJsonString then keeps any earlier value.
			return null;
		}
		// Frames mJsonString into mData.
		return super.Serialize();
	}
}
