package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/** The device's answer to the proved modify: result true when it took the settings. */
public class MulticastDeviceModifySecondResponse implements IPDU {
	public boolean result = false;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		JSONObject json = MulticastDeviceSearchResponse.body(data);
		JSONObject params = json == null ? null : json.optJSONObject("params");
		if (params == null) {
			return false;
		}
		result = params.optBoolean("result");
		return true;
	}
}
