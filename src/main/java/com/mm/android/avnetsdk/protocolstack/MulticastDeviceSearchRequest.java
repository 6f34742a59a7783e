package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks every device on the LAN to tell its settings. LAN datagrams are framed like F6 messages:
 * 32-byte header (body length at 4 and 16), UTF-8 JSON body. The method names are the device's.
 */
public class MulticastDeviceSearchRequest implements IPDU {
	public static final String METHOD_SEARCH = "lanDevice.search";
	public static final String METHOD_MODIFY = "lanDevice.modify";

	@Override
	public byte[] Serialize() {
		try {
			return frame(new JSONObject().put("method", METHOD_SEARCH));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}

	static byte[] frame(JSONObject json) throws JSONException {
		json.put("id", SequenceHelper.getNextID());
		byte[] body;
		try {
			body = json.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			body = json.toString().getBytes();
		}
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN + body.length];
		buf[0] = (byte) ProtocolDefine.CMD_F6;
		ExtByte.DWORD(buf, ProtocolDefine.OFF_BODY_LEN, body.length);
		ExtByte.DWORD(buf, 16, body.length);
		System.arraycopy(body, 0, buf, ProtocolDefine.HEADER_LEN, body.length);
		return buf;
	}
}
