package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the device with lanDev.MAC to take lanDev's network settings, without proof of the
 * password: a device that wants one answers with its challenge (MulticastDeviceModifyFirstResponse).
 */
public class MulticastDeviceModifyFirstRequest implements IPDU {
	public LanDevice lanDev;

	@Override
	public byte[] Serialize() {
		try {
			return MulticastDeviceSearchRequest.frame(request(lanDev, new JSONObject()));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	static JSONObject request(LanDevice dev, JSONObject params) throws JSONException {
		params.put("deviceInfo", MulticastDeviceSearchResponse.toJson(dev));
		params.put("userName", dev.UserName);
		JSONObject json = new JSONObject();
		json.put("method", MulticastDeviceSearchRequest.METHOD_MODIFY);
		json.put("mac", dev.MAC);
		json.put("params", params);
		return json;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
