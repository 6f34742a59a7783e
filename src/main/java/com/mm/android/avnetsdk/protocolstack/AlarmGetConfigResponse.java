/*
 * Parses a device's framed JSON reply to an alarm configuration query into an Alarm that holds one
 * AlarmOption per table entry. Deserialize checks the status byte, decodes the UTF-8 body after
 * the fixed header, and hands each table object to parseJSON. parseJSON reads the flags and
 * strings and delegates the nested EventHandler to the shared JSONHelper. The finished Alarm
 * reaches the inherited value field only when every step succeeds.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** AlarmGetConfigRequest的返回 */
public class AlarmGetConfigResponse extends F6CommonResponse{
	private Alarm alarm = new Alarm();

	private JSONHelper jsonHelper = new JSONHelper();

	@Override
	public boolean Deserialize(byte[] data) {
		// Byte 12 of the header carries the status code. Any non-zero value means the device
		// refused, and the method returns false before touching the body.
		nRetCode = data[12];
		try {
			bOK = data[12] == 0;

			if (!bOK) {
				return false;
			}

			// The body is everything after ProtocolDefine.HEADER_LEN bytes; its length comes from
			// the array size, not from a length field in the header.
			int nPayLoadLength = data.length - ProtocolDefine.HEADER_LEN;
			byte[] payload = new byte[nPayLoadLength];
			System.arraycopy(data, ProtocolDefine.HEADER_LEN, payload, 0, nPayLoadLength);
			String responseString= new String(payload, "utf-8");


			JSONObject response = new JSONObject(responseString);

			// result is required: a missing key makes getBoolean throw JSONException, which the
			// catch below turns into false.
			bRetResult = response.getBoolean("result");

			if (!bRetResult) {
				return false;
			}

			JSONObject params = response.getJSONObject("params");
			// The device may send table as a single object or as an array, and both are turned
			// into an AlarmOption array. For example, an array of three objects gives tables of
			// length 3. Any other type leaves tables null while the method still returns true.
			Object table = params.get("table");

			AlarmOption[] tables = null;
			if(table instanceof JSONObject) {
				tables = new AlarmOption[1];
				AlarmOption option = new AlarmOption();
				parseJSON(option,(JSONObject) table);
				tables[0] = option;
			} else if(table instanceof JSONArray) {
				JSONArray tableArray =  (JSONArray) table;
				int len = tableArray.length();
				tables = new AlarmOption[len];
				for(int i = 0;i < len;i++) {
					JSONObject object = tableArray.getJSONObject(i);
					AlarmOption option = new AlarmOption();
					parseJSON(option,object);
					tables[i] = option;
				}
			}

			// alarm is a single instance per response object, so deserializing again overwrites
			// its tables.
			alarm.tables = tables;
			value = alarm;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Enable and EventHandler are required; if either is absent it throws and aborts the whole
	 * parse. Name and SensorType fall back to an empty string, and senseMethod keeps its previous
	 * value when SenseMethod is missing.
	 */
	private void parseJSON(AlarmOption option, JSONObject object) throws JSONException {
		option.enable = object.getBoolean("Enable");
		option.name = object.optString("Name");
		if(object.has("SenseMethod")) {
			option.senseMethod = object.getString("SenseMethod");
		}
		option.sensorType = object.optString("SensorType");
		JSONObject handler = object.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeEventHandler(handler,eventHandler);
		option.eventHandler = eventHandler;
	}

	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

}
