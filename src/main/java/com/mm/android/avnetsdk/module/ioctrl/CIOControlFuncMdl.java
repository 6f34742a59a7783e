/*
 * Reads and sets the states of the device's IO points of one type through RPC calls made with
 * CFuncMdl.pushRPC. QueryIOControlState sends the type, expects a "states" array in the reply
 * params and copies it in order into out.states. IOControl sends the type, the index and the open
 * flag, and returns the RPC's result. JSON errors become AV_ReturnData_Error on a read and
 * AV_Illegal_Param on a write.
 */
package com.mm.android.avnetsdk.module.ioctrl;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.protocolstack.RPCCommonRequest;
import com.mm.android.avnetsdk.protocolstack.RPCCommonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's switchable IO of one type (e.g. alarm outputs): read every state, or open/close
 * one by index. States are booleans, true = open.
 */
public class CIOControlFuncMdl extends CFuncMdl {

	@SuppressWarnings("unchecked")
	public boolean QueryIOControlState(AV_HANDLE hDev, AV_IN_QueryIOControlState in, AV_OUT_QueryIOControlState out) {
		// The null check of in and out is folded into getLoggedInDevice's second argument; a null
		// device ends the call with false.
		CDevice dev = getLoggedInDevice(hDev, in != null && out != null);
		if (dev == null) {
			return false;
		}
		RPCCommonResponse resp = new RPCCommonResponse();
		try {
			if (!pushRPC(dev, new RPCCommonRequest(RPCCommonRequest.METHOD_IO_GET_STATE,
					new JSONObject().put("type", in.nType)), resp)) {
				return false;
			}
			// optJSONArray gives null both when "states" is missing and when it is not an array,
			// and both count as bad reply data.
			JSONArray states = resp.m_params.optJSONArray("states");
			if (states == null) {
				CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
				return false;
			}
			// The list is cleared only once the reply is known to hold states, so a failed call
			// leaves the old list. An element that getBoolean cannot read throws in mid-loop and
			// leaves the list partly filled.
			out.states.clear();
			for (int i = 0; i < states.length(); i++) {
				out.states.add(states.getBoolean(i));
			}
			return true;
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
	}

	public boolean IOControl(AV_HANDLE hDev, AV_IN_IOControl in) {
		CDevice dev = getLoggedInDevice(hDev, in != null);
		if (dev == null) {
			return false;
		}
		try {
			// The index is sent unchecked, so its range is up to the device.
			JSONObject params = new JSONObject().put("type", in.nType).put("index", in.nIndex).put("open", in.bOpen);
			return pushRPC(dev, new RPCCommonRequest(RPCCommonRequest.METHOD_IO_SET_STATE, params), new RPCCommonResponse());
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
	}
}
