package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/** The reply to an RPC call: RPCResponse's result plus the reply's params (empty when none). */
public class RPCCommonResponse extends RPCResponse {
	public JSONObject m_params = new JSONObject();

	@Override
	public void parseJosonObject(JSONObject result) {
		JSONObject params = result.optJSONObject("params");
		if (params != null) {
			m_params = params;
		}
	}
}
