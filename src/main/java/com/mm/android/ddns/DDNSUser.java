package com.mm.android.ddns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account to register with the DDNS service. toString() is the JSON text the service takes as
 * "gsonStr".
 */
public class DDNSUser {
	public String userName;
	public String password;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("userName", userName);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
