/*
 * Picture capture sessions on a device channel. createCapture only validates and registers a
 * CCapture in the device's operate data. startCapture registers it again, sends the start RPC with
 * the channel and returns the session id the device answers. stopCapture unregisters it and sends
 * the stop RPC with that session id. Start and stop share getCapture for the handle and connection
 * checks, and call for building and sending the request.
 */
package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Capture;
import com.mm.android.avnetsdk.param.AV_OUT_Capture;
import com.mm.android.avnetsdk.protocolstack.RPCCommonRequest;
import com.mm.android.avnetsdk.protocolstack.RPCCommonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-side picture capture: create a handle for a channel, start (the device answers a session
 * id and sends the picture), stop that session.
 */
public class CCaptureFuncMdl extends CFuncMdl {

	public AV_HANDLE createCapture(AV_HANDLE hDev, AV_IN_Capture in, AV_OUT_Capture out) {
		// Valid only with a data listener and a channel of 0 or more; nothing is sent to the
		// device here.
		CDevice dev = getLoggedInDevice(hDev, in != null && in.dataListener != null && in.nChannelID >= 0);
		if (dev == null) {
			return null;
		}
		CCapture capture = new CCapture(dev, in);
		dev.getOperateData().addCapture(capture);
		return capture;
	}

	/** The capture session id (>= 0), or -1 with the last error set. */
	public int startCapture(AV_HANDLE h) {
		CCapture capture = getCapture(h);
		if (capture == null) {
			return -1;
		}
		// Again here: a stopped capture handle may be started anew.
		capture.getDevice().getOperateData().addCapture(capture);
		// -1 makes call leave the session key out, so the start request carries only the channel.
		RPCCommonResponse resp = call(capture, RPCCommonRequest.METHOD_CAPTURE_START, -1);
		if (resp == null) {
			return -1;
		}
		// A reply without session yields -1, reported as AV_ReturnData_Error; 0 is accepted as a
		// session.
		int session = resp.m_params.optInt("session", -1);
		if (session < 0) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
		}
		return session;
	}

	public boolean stopCapture(AV_HANDLE h, int sessionId) {
		CCapture capture = getCapture(h);
		if (capture == null) {
			return false;
		}
		// Unregistered before the stop is sent, so the handle stays unregistered even when the
		// stop call fails.
		capture.getDevice().getOperateData().removeCapture(capture);
		return call(capture, RPCCommonRequest.METHOD_CAPTURE_STOP, sessionId) != null;
	}

	private CCapture getCapture(AV_HANDLE h) {
		if (!(h instanceof CCapture)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return null;
		}
		CCapture capture = (CCapture) h;
		if (capture.getDevice().isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return null;
		}
		return capture;
	}

	// session -1 = none sent (a start)
	private RPCCommonResponse call(CCapture capture, String method, int session) {
		CDevice dev = capture.getDevice();
		RPCCommonRequest req;
		try {
			JSONObject params = new JSONObject().put("channel", capture.getChannelId());
			// Example: session 5 sends {"channel":c,"session":5}; any negative session sends the
			// channel alone, as a start does.
			if (session >= 0) {
				params.put("session", session);
			}
			req = new RPCCommonRequest(method, params);
		} catch (JSONException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		RPCCommonResponse resp = new RPCCommonResponse();
		return pushRPC(dev, req, resp) ? resp : null;
	}
}
