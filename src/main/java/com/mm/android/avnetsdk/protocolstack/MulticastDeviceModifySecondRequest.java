/*
 * Repeats the LAN modify with a password digest answering the device's challenge. Copy encryption,
 * random and realm from MulticastDeviceModifyFirstResponse before Serialize. The shared request
 * builder adds deviceInfo, userName, mac and method; frame adds the id and the header.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.utilty.MD5Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The modify again, with the password proved against the device's challenge:
 * MD5(user:random:MD5(user:realm:password)), upper-case hex, as the device checks it.
 */
public class MulticastDeviceModifySecondRequest implements IPDU {
	public LanDevice lanDev;
	public String encryption;
	public String random;
	public String realm;

	@Override
	public byte[] Serialize() {
		try {
			JSONObject params = new JSONObject();
			// A null user or password counts as empty text, so the digest is still built.
			String user = lanDev.UserName == null ? "" : lanDev.UserName;
			String password = lanDev.Password == null ? "" : lanDev.Password;
			params.put("password", MD5Helper.encode(user + ":" + random + ":"
					+ MD5Helper.encode(user + ":" + realm + ":" + password)));
			params.put("encryption", encryption);
			params.put("random", random);
			params.put("realm", realm);
			return MulticastDeviceSearchRequest.frame(MulticastDeviceModifyFirstRequest.request(lanDev, params));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
