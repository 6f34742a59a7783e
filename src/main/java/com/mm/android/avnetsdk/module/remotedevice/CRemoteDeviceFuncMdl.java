package com.mm.android.avnetsdk.module.remotedevice;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_OUT_GetDeviceInfo;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetRequest;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetResponse;

/**
 * The devices a recorder reaches (its cameras): out.remoteDevices gets the reply's
 * DeviceInfoGetResponse.RemoteDevice entries.
 */
public class CRemoteDeviceFuncMdl extends CFuncMdl {

	public boolean getDeviceInfoAll(AV_HANDLE hDev, AV_IN_GetDeviceInfo in, AV_OUT_GetDeviceInfo out) {
		if (!(hDev instanceof CDevice)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		if (out == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice dev = (CDevice) hDev;
		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		DeviceInfoGetRequest req = new DeviceInfoGetRequest();
		req.m_session = dev.getDevInfo().sessionId;
		DeviceInfoGetResponse resp = new DeviceInfoGetResponse();
		if (0 != dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime)) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!resp.m_result) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
		out.remoteDevices = resp.m_remoteDevices;
		return true;
	}
}
