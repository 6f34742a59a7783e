package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's answer to the LAN search ("client.notifyDevInfo"), its settings in
 * params.deviceInfo under LanDevice's field names.
 */
public class MulticastDeviceSearchResponse implements IPDU {
	public LanDevice lanDevice;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		JSONObject json = body(data);
		if (json == null) {
			return false;
		}
		JSONObject info = json.optJSONObject("params") == null ? null
				: json.optJSONObject("params").optJSONObject("deviceInfo");
		if (info == null || info.optString("MAC", "").length() == 0) {
			return false;
		}
		lanDevice = new LanDevice();
		lanDevice.MAC = info.optString("MAC");
		lanDevice.IP = info.optString("IP", null);
		lanDevice.SubnetMask = info.optString("SubnetMask", null);
		lanDevice.Gateway = info.optString("Gateway", null);
		lanDevice.Port = info.optInt("Port");
		lanDevice.DeviceType = info.optString("DeviceType", null);
		lanDevice.SerialNo = info.optString("SerialNo", null);
		return true;
	}

	/** The settings a modify request asks the device to take (no credentials). */
	static JSONObject toJson(LanDevice dev) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("MAC", dev.MAC);
		info.put("IP", dev.IP);
		info.put("SubnetMask", dev.SubnetMask);
		info.put("Gateway", dev.Gateway);
		info.put("Port", dev.Port);
		return info;
	}

	/** The JSON body of a LAN datagram (length at byte 16), or null. */
	static JSONObject body(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return null;
		}
		int len = ExtByte.DINT(data, 16);
		if (len <= 0 || len > data.length - ProtocolDefine.HEADER_LEN) {
			return null;
		}
		try {
			return new JSONObject(new String(data, ProtocolDefine.HEADER_LEN, len, "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
