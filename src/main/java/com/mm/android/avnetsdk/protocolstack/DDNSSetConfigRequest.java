/*
 * Turns a DDNS into setConfig JSON. Each DDNSOption becomes a table with the same nine keys that
 * the get response reads. ConfigSetJson wraps these tables before the F6 base serializes them. The
 * option's id is not sent.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the DDNS servers: one table per entry with the keys DDNSGetConfigResponse reads (an entry's
 * id is its place in the list).
 */
public class DDNSSetConfigRequest extends F6ConfigSetRequest {
	private DDNS m_ddns;

	public DDNSSetConfigRequest(DDNS ddns) {
		m_ddns = ddns;
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONObject[] tables = new JSONObject[m_ddns.tables.length];
			for (int i = 0; i < tables.length; i++) {
				DDNSOption o = m_ddns.tables[i];
				tables[i] = new JSONObject().put("Enable", o.enable).put("Protocol", o.protocol)
						.put("Address", o.address).put("Port", o.port).put("HostName", o.hostName)
						.put("UserName", o.userName).put("Password", o.password).put("Alias", o.alias)
						.put("KeepAlive", o.keepAlive);
			}
			mJsonString = ConfigSetJson.build(tables, mMethodName, mChannelID, m_nSequenceID, m_session);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error abandons the request and returns null rather than a partial packet.
			return null;
		}
		return super.Serialize();
	}
}
