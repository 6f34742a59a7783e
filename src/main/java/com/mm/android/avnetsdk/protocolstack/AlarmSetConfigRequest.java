/*
 * Builds a configManager.setConfig JSON request that writes an Alarm configuration back to a
 * device. Serialize turns each AlarmOption into a JSON object through getTableObject, then wraps
 * them with the method name, an optional channel and the session id. It stores the text in
 * mJsonString and then lets the F6ConfigSetRequest base frame it into mData. Replies are decoded
 * by the base class.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 设置报警 */
public class AlarmSetConfigRequest extends F6ConfigSetRequest {

	private Alarm alarm;

	private JSONHelper jsonHelper = new JSONHelper();

	public AlarmSetConfigRequest(Alarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return super.Deserialize(data);
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONObject params = new JSONObject();
			Object table = null;
			int len = alarm.tables.length;
			// A single entry is sent as a bare object and two or more as an array, the same two
			// shapes the get response accepts; zero entries give an empty array.
			if(len == 1) {
				table = getTableObject(alarm.tables[0]);
			} else {
				JSONArray array = new JSONArray();
				table = array;
				for(int i = 0;i < len;i++) {
					array.put(getTableObject(alarm.tables[i]));
				}
			}

			params.put("table", table);
			params.put("name", mMethodName);
			// A channel id of -1 leaves the channel key out entirely.
			if (mChannelID != -1)
				params.put("channel", mChannelID);

			params.put("options", "");

			// The session id is the first four bytes of m_session read little-endian, e.g. bytes
			// 01 00 00 00 give 1.
			ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			int nSessionID = byteBuffer.getInt(0);

			JSONObject request = new JSONObject();
			request.put("params", params);
			request.put("method", "configManager.setConfig");
			request.put("id", m_nSequenceID);
			request.put("session", nSessionID);

			mJsonString = request.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// This runs only after mJsonString is set. The framed bytes are then returned from the
		// inherited mData, not from this call's return value.
		super.Serialize();

		return mData;
	}

	private JSONObject getTableObject(AlarmOption option) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("Enable",option.enable);
		object.put("Name",option.name);
		object.put("SenseMethod",option.senseMethod);
		object.put("SensorType",option.sensorType);
		EventHandler eventHandler = option.eventHandler;
		JSONObject handler = new JSONObject();
		jsonHelper.serializeEventHandler(handler,eventHandler);
		object.put("EventHandler", handler);
		return object;
	}

}
