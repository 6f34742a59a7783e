/*
 * Turns an F6 reply's JSON body into m_result, then hands the whole object to the subclass. A
 * reply with result false is still passed to parseJosonObject, but Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONException;
import org.json.JSONObject;

/** An F6 RPC reply: m_result = the JSON "result"; subclasses read the rest in parseJosonObject. */
public abstract class RPCResponse implements IPDU {
	public boolean m_result;

	public abstract void parseJosonObject(JSONObject result);

	@Override
	public boolean Deserialize(byte[] data) {
		m_result = false;
		if (data == null || data.length <= ProtocolDefine.HEADER_LEN || data[12] != 0) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(ProtocolDefine.bodyText(data));
			m_result = json.optBoolean("result");
			parseJosonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// False both for a JSON parse error and for a reply the device answered with result false.
		return m_result;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
