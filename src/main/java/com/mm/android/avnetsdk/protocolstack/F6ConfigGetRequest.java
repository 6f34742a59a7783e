/*
 * Builds a configManager.getConfig JSON request from the public fields, which must be set before
 * Serialize, and wraps it with frameF6. Deserialize always returns false, so this class only
 * sends.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * configManager.getConfig for the config named mMethodName; channel -1 (all) leaves "channel" out.
 */
public class F6ConfigGetRequest implements IPDU {
	public String mMethodName;
	public int mChannelID = -1;
	public int m_nSequenceID;
	public byte[] m_session;

	@Override
	public byte[] Serialize() {
		try {
			JSONObject params = new JSONObject();
			params.put("name", mMethodName);
			// -1 (all channels) leaves out the key instead of sending -1.
			if (mChannelID != -1) {
				params.put("channel", mChannelID);
			}
			JSONObject request = new JSONObject();
			request.put("method", "configManager.getConfig");
			request.put("params", params);
			request.put("id", m_nSequenceID);
			// The JSON "session" is the first four session bytes read as a little-endian int.
			// frameF6 also copies those bytes to the header. A shorter array sends no key.
			if (m_session != null && m_session.length >= 4) {
				request.put("session", ByteBuffer.wrap(m_session).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
			}
			return ProtocolDefine.frameF6(request.toString(), m_nSequenceID, m_session);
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
