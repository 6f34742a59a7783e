/*
 * Parses a DDNS config reply once the F6 base check passes. params.table is read, and a single
 * object is wrapped into a one-element array. Each entry becomes a DDNSOption stored in value.
 * Missing keys take the opt defaults (false, empty string, 0), and a parse error clears bOK and
 * returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The DDNS table (one object, or an array of entries) into value as a DDNS. */
public class DDNSGetConfigResponse extends F6CommonResponse {

	@Override
	public boolean Deserialize(byte[] data) {
		if (!super.Deserialize(data)) {
			return false;
		}
		try {
			Object table = new JSONObject(ProtocolDefine.bodyText(data)).getJSONObject("params").get("table");
			JSONArray entries = table instanceof JSONArray ? (JSONArray) table : new JSONArray().put(table);
			DDNS ddns = new DDNS();
			ddns.tables = new DDNSOption[entries.length()];
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = entries.getJSONObject(i);
				DDNSOption o = new DDNSOption();
				// The id comes from the entry's position in the table, not from the JSON.
				o.id = i;
				o.enable = e.optBoolean("Enable");
				o.protocol = e.optString("Protocol");
				o.address = e.optString("Address");
				o.port = e.optInt("Port");
				o.hostName = e.optString("HostName");
				o.userName = e.optString("UserName");
				o.password = e.optString("Password");
				o.alias = e.optString("Alias");
				o.keepAlive = e.optInt("KeepAlive");
				ddns.tables[i] = o;
			}
			value = ddns;
		} catch (JSONException e) {
			e.printStackTrace();
			bOK = false;
			return false;
		}
		return true;
	}
}
