package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.json.EncodeManagerParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An F5 GetConfig reply: mRetCode = [12], m_buffer = the JSON body ({"<name>": object or array}).
 * When the config is "Encode", mEncode holds its (first) table; other configs leave it null.
 */
public class NewConfigGetResponse implements IPDU {
	public int mRetCode;
	public byte[] m_buffer;
	public Encode mEncode;

	@Override
	public boolean Deserialize(byte[] data) {
		mEncode = null;
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			mRetCode = 1;
			return false;
		}
		mRetCode = data[12];
		m_buffer = new byte[data.length - ProtocolDefine.HEADER_LEN];
		System.arraycopy(data, ProtocolDefine.HEADER_LEN, m_buffer, 0, m_buffer.length);
		if (mRetCode != 0) {
			return false;
		}
		try {
			Object encode = new JSONObject(ProtocolDefine.bodyText(data)).opt("Encode");
			if (encode instanceof JSONArray) {
				encode = ((JSONArray) encode).opt(0);
			}
			if (encode instanceof JSONObject) {
				mEncode = EncodeManagerParser.jsonToEncode((JSONObject) encode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
