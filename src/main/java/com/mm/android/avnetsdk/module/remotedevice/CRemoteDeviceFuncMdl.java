/*
 * getDeviceInfoAll resolves the handle with getLoggedInDevice, passing out != null as its second
 * argument. It then sends one DeviceInfoGetRequest through pushRPC and copies the reply's device
 * list into out.
 */
package com.mm.android.avnetsdk.module.remotedevice;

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

	/**
	 * in is never read; on failure this returns false and leaves out untouched.
	 */
	public boolean getDeviceInfoAll(AV_HANDLE hDev, AV_IN_GetDeviceInfo in, AV_OUT_GetDeviceInfo out) {
		CDevice dev = getLoggedInDevice(hDev, out != null);
		if (dev == null) {
			return false;
		}
		DeviceInfoGetRequest req = new DeviceInfoGetRequest();
		DeviceInfoGetResponse resp = new DeviceInfoGetResponse();
		if (!pushRPC(dev, req, resp)) {
			return false;
		}
		out.remoteDevices = resp.m_remoteDevices;
		return true;
	}
}
