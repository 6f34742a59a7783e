package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.protocolstack.RPCRequest;
import com.mm.android.avnetsdk.protocolstack.RPCResponse;

/**
 * Base of the SDK's modules: sends an operation on a device and waits for its reply.
 */
public class CFuncMdl {

	/**
	 * Returns 0 when the reply arrived within timeOut ms (0 = send only), else non-zero.
	 */
	public int pushOperate(CDevice device, COperate op, int timeOut) {
		if (device == null || op == null) {
			return -1;
		}
		return device.pushOperate(op, timeOut);
	}

	/**
	 * The logged-in device, or null with the last error set. paramsOk false gives
	 * AV_Illegal_Param, checked after the handle and before the connection.
	 */
	protected CDevice getLoggedInDevice(AV_HANDLE hDev, boolean paramsOk) {
		if (!(hDev instanceof CDevice)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return null;
		}
		if (!paramsOk) {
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

	/** Sends req on the device's session; true when resp came back with result true, else false with the last error set. */
	protected boolean pushRPC(CDevice dev, RPCRequest req, RPCResponse resp) {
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
