/*
 * Describes a VideoTalkPhone.attachCallState RPC. getMethod names the call, getParam sends proc
 * and object, and getExtraValue adds the numeric target outside params.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachCallStateRequest extends RPCRequest {
	public int m_proc = 0;
	public int m_object = 0x1234;
	public String m_target;
	
	
	private static final String METHOD_NAME = "VideoTalkPhone.attachCallState";
	
	protected String getMethod(){
		return METHOD_NAME;
	}
	
	protected JSONObject getParam(){
		JSONObject result = new JSONObject();
		try {
			result.put("proc", m_proc);
			result.put("object", m_object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public Map getExtraValue() {
		Map extra = new HashMap();
		// m_target must hold a decimal integer string; null or non-numeric text makes parseInt
		// throw NumberFormatException.
		extra.put("target", Integer.parseInt(m_target));
		return extra;
	}
}
