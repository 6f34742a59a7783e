/*
 * Base reply check for F6 requests: the byte at 12 must be 0, and the JSON body's result must be
 * true. Subclasses such as DDNSGetConfigResponse call this first and then parse params.
 */
package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An F6 reply: return code at [12] (0 = OK), then JSON {"result":bool,"params":{...},"id":n}.
 * Subclasses read params into value.
 */
public class F6CommonResponse implements IPDU {
	public int nRetCode;
	public boolean bOK;
	public boolean bRetResult;
	public Object value;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 13) {
			bOK = false;
			return false;
		}
		nRetCode = data[12];
		bOK = data[12] == 0;
		if (bOK) {
			try {
				// An unparseable or missing result counts as false, so the call fails even when
				// the return code is 0.
				bRetResult = new JSONObject(ProtocolDefine.bodyText(data)).optBoolean("result");
			} catch (JSONException e) {
				e.printStackTrace();
				bRetResult = false;
			}
		}
		return bOK && bRetResult;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
