/*
 * Names the RemoteDeviceManager.getDeviceInfoAll RPC and sends it with neither params nor extra
 * values, both returned as null.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoGetRequest extends RPCRequest {
	private static final String METHOD_NAME = "RemoteDeviceManager.getDeviceInfoAll";
	
	public String m_target;

	protected String getMethod(){
		return METHOD_NAME;
	}
	
	protected JSONObject getParam(){
		return null;
	}
	public Map getExtraValue(){
		return null;
	}
}
