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
		CDevice dev = getDevice(hDev, in, out);
		if (dev == null) {
			return false;
		}
		RPCCommonResponse resp = new RPCCommonResponse();
		try {
			if (!call(dev, new RPCCommonRequest(RPCCommonRequest.METHOD_IO_GET_STATE,
					new JSONObject().put("type", in.nType)), resp)) {
				return false;
			}
			JSONArray states = resp.m_params.optJSONArray("states");
			if (states == null) {
				CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
				return false;
			}
			out.states.clear();
			for (int i = 0; i < states.length(); i++) {
				out.states.add(Boolean.valueOf(states.getBoolean(i)));
			}
			return true;
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
	}

	public boolean IOControl(AV_HANDLE hDev, AV_IN_IOControl in) {
		CDevice dev = getDevice(hDev, in, in);
		if (dev == null) {
			return false;
		}
		try {
			JSONObject params = new JSONObject().put("type", in.nType).put("index", in.nIndex).put("open", in.bOpen);
			return call(dev, new RPCCommonRequest(RPCCommonRequest.METHOD_IO_SET_STATE, params), new RPCCommonResponse());
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
	}

	/** The logged-in device, or null with the last error set. */
	private CDevice getDevice(AV_HANDLE hDev, Object in, Object out) {
		if (!(hDev instanceof CDevice)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return null;
		}
		if (in == null || out == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		CDevice dev = (CDevice) hDev;
		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return null;
		}
		return dev;
	}

	private boolean call(CDevice dev, RPCCommonRequest req, RPCCommonResponse resp) {
		req.m_session = dev.getDevInfo().sessionId;
		if (0 != dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime)) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!resp.m_result) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
		return true;
	}
}
