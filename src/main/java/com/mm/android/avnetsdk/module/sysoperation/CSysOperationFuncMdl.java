/*
 * getDeviceType checks the handle with getLoggedInDevice, sends the get-device-type RPC with no
 * parameters through pushRPC and copies params.type from the reply into out.strDeviceType.
 */
package com.mm.android.avnetsdk.module.sysoperation;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ProductDefinition;
import com.mm.android.avnetsdk.param.AV_OUT_ProductDefinition;
import com.mm.android.avnetsdk.protocolstack.RPCCommonRequest;
import com.mm.android.avnetsdk.protocolstack.RPCCommonResponse;

/** Device-wide queries; the device type is one RPC call answering params.type. */
public class CSysOperationFuncMdl extends CFuncMdl {

	/**
	 * in is never read.
	 */
	public boolean getDeviceType(AV_HANDLE hDev, AV_IN_ProductDefinition in, AV_OUT_ProductDefinition out) {
		CDevice dev = getLoggedInDevice(hDev, out != null);
		if (dev == null) {
			return false;
		}
		RPCCommonRequest req = new RPCCommonRequest(RPCCommonRequest.METHOD_GET_DEVICE_TYPE, null);
		RPCCommonResponse resp = new RPCCommonResponse();
		if (!pushRPC(dev, req, resp)) {
			return false;
		}
		// A missing or empty type counts as bad data: the error is AV_ReturnData_Error and out is
		// left untouched.
		String type = resp.m_params.optString("type", "");
		if (type.length() == 0) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
		out.strDeviceType = type;
		return true;
	}
}
