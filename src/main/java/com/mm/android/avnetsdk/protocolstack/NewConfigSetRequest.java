package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An F5 SetConfig: the config in the form the F5 GetConfig reply gives it ({"<name>": value},
 * m_buffer as UTF-8 JSON) with the request added as "Request":{"Channel":ch+1,"Name":..,
 * "OperateType":"SetConfig"}. Framed as NewConfigGetRequest: 0xF5, body length at 4, sequence at 8.
 */
public class NewConfigSetRequest implements IPDU {
	public int m_nSequence;
	public byte[] m_buffer;
	public int m_nChannel;
	public String m_strCfgName;

	@Override
	public byte[] Serialize() {
		JSONObject body;
		try {
			body = new JSONObject(m_buffer == null ? "{}" : new String(m_buffer, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return frame(body, m_strCfgName, m_nChannel, m_nSequence);
	}

	/** Adds the SetConfig request to body and frames it; channel is 0-based (-1 is sent as 0). */
	public static byte[] frame(JSONObject body, String cfgName, int channel, int sequence) {
		try {
			body.put("Request", new JSONObject().put("Channel", channel + 1).put("Name", cfgName)
					.put("OperateType", "SetConfig"));
			byte[] json = body.toString().getBytes("utf-8");
			byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_F5, json);
			ExtByte.DWORD(buf, 8, sequence);
			return buf;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
