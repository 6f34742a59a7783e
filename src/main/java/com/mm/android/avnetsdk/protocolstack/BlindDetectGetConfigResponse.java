/*
 * Turns a device's reply to a blind-detection configuration query into a BlindDetect with one
 * BlindDetectOption per table entry. Deserialize checks the status byte and the JSON result flag.
 * getTable then reads each entry and passes its EventHandler to the shared JSONHelper. The
 * finished object is stored in the inherited value field only when every step succeeds.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindDetectGetConfigResponse extends F6CommonResponse {

	private BlindDetect blindDetect = new BlindDetect();

	private JSONHelper jsonHelper = new JSONHelper();

	@Override
	public boolean Deserialize(byte[] data) {
		// Header byte 12 is the status; any non-zero value stops parsing with false and leaves
		// value unset.
		nRetCode = data[12];
		try {
			bOK = data[12] == 0;

			if (!bOK) {
				return false;
			}

			// The payload length is the array size minus the header, so every byte after the
			// header is handed to JSONObject as text.
			int nPayLoadLength = data.length - ProtocolDefine.HEADER_LEN;
			byte[] payload = new byte[nPayLoadLength];
			System.arraycopy(data, ProtocolDefine.HEADER_LEN, payload, 0, nPayLoadLength);
			String responseString= new String(payload, "utf-8");


			JSONObject response = new JSONObject(responseString);

			bRetResult = response.getBoolean("result");

			if (!bRetResult) {
				return false;
			}

			JSONObject params = response.getJSONObject("params");
			// table may be one object or an array of them, and an object yields a one-element
			// array. Any other type leaves tables null while Deserialize still returns true.
			Object table = params.get("table");

			BlindDetectOption [] tables = null;
			if(table instanceof  JSONObject) {
				tables = new BlindDetectOption[1];
				tables[0] = getTable((JSONObject) table);
			} else if(table instanceof JSONArray){
				JSONArray tableArray = (JSONArray) table;
				int len = tableArray.length();
				tables = new BlindDetectOption[len];
				for(int i = 0; i < len; i++){
					JSONObject object = tableArray.getJSONObject(i);
					tables[i] = getTable(object);
				}
			}

			blindDetect.tables = tables;
			this.value = blindDetect;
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
	 * Enable and EventHandler are mandatory, and a missing one throws and fails the whole
	 * response. Level defaults to 0 and Region to an empty string.
	 */
	private BlindDetectOption getTable(JSONObject object) throws JSONException {
		BlindDetectOption tableTmp = new BlindDetectOption();
		tableTmp.enable = object.getBoolean("Enable");
		JSONObject eventHandlerJSON = object.getJSONObject("EventHandler");
		EventHandler eventHandlerTmp = new EventHandler();
		jsonHelper.deserializeEventHandler(eventHandlerJSON,eventHandlerTmp);
		tableTmp.eventHandler = eventHandlerTmp;
		tableTmp.level = object.optInt("Level", 0);
		tableTmp.region = object.optString("Region");
		return tableTmp;
	}

	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

}
