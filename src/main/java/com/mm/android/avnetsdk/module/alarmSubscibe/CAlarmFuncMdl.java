package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_GPS;
import com.mm.android.avnetsdk.param.AV_OUT_GPS;
import com.mm.android.avnetsdk.protocolstack.RPCCommonRequest;
import com.mm.android.avnetsdk.protocolstack.RPCCommonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS alarm subscription: an RPC call asks the device for its GPS reports, which it then pushes
 * (0x69) until the subscription is stopped. One subscription per device (COperateData holds one).
 */
public class CAlarmFuncMdl extends CFuncMdl {

	/** The subscription handle, or null with the last error set. */
	public AV_HANDLE sendGPSAlarm(AV_HANDLE hDev, AV_IN_GPS in, AV_OUT_GPS out) {
		CDevice dev = getLoggedInDevice(hDev, in != null && in.dataListener != null);
		if (dev == null) {
			return null;
		}
		CGpsSubscibe gps = new CGpsSubscibe(dev, in);
		// Registered first: the device may push its first report right after answering.
		dev.getOperateData().setGps(gps);
		if (!call(dev, RPCCommonRequest.METHOD_GPS_ATTACH, in.nChannelID)) {
			dev.getOperateData().setGps(null);
			return null;
		}
		return gps;
	}

	/** Takes the subscription handle (or the device's login handle). */
	public void stopGPSAlarm(AV_HANDLE h) {
		CDevice dev;
		int channel = 0;
		if (h instanceof CGpsSubscibe) {
			dev = ((CGpsSubscibe) h).getDevice();
			channel = ((CGpsSubscibe) h).getChannelID();
		} else if (h instanceof CDevice) {
			dev = (CDevice) h;
		} else {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return;
		}
		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return;
		}
		dev.getOperateData().setGps(null);
		call(dev, RPCCommonRequest.METHOD_GPS_DETACH, channel);
	}

	private boolean call(CDevice dev, String method, int channel) {
		RPCCommonRequest req;
		try {
			req = new RPCCommonRequest(method, new JSONObject().put("channel", channel));
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		return pushRPC(dev, req, new RPCCommonResponse());
	}
}
