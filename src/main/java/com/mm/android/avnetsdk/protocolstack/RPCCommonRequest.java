package com.mm.android.avnetsdk.protocolstack;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON RPC call (0xF6) with a method name and params, for the calls no dedicated request class
 * covers. The method names below are the device's.
 */
public class RPCCommonRequest extends RPCRequest {
	public static final String METHOD_GET_DEVICE_TYPE = "system.getDeviceType";
	public static final String METHOD_IO_GET_STATE = "IOControl.getState";
	public static final String METHOD_IO_SET_STATE = "IOControl.setState";
	public static final String METHOD_GPS_ATTACH = "gps.attach";
	public static final String METHOD_GPS_DETACH = "gps.detach";
	public static final String METHOD_CAPTURE_START = "capture.start";
	public static final String METHOD_CAPTURE_STOP = "capture.stop";

	private final String m_method;
	private final JSONObject m_params;

	public RPCCommonRequest(String method, JSONObject params) {
		m_method = method;
		m_params = params;
	}

	@Override
	public Map getExtraValue() {
		return null;
	}

	@Override
	protected String getMethod() {
		return m_method;
	}

	@Override
	protected JSONObject getParam() {
		return m_params;
	}
}
