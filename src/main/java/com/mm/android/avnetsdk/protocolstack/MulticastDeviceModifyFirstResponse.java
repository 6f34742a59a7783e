package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * The device's "client.notifyCfgChange" answer to the first modify: result true when taken, else
 * the challenge (encryption, random, realm) the second request must answer.
 */
public class MulticastDeviceModifyFirstResponse implements IPDU {
	public boolean result = false;
	public String encryption;
	public String random;
	public String realm;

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
		encryption = params.optString("encryption", null);
		random = params.optString("random", null);
		realm = params.optString("realm", null);
		return true;
	}
}
