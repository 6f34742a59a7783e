/*
 * Door station call control over RPC. Each public method checks the handle and arguments through
 * getDevice, builds one request for in.target, sends it with pushRPC on the device's session and
 * reports the result. Attach and detach share the device's notify listener: attach installs
 * in.notifyProcess before sending and clears it if the call fails, while detach clears it only
 * once the device has confirmed. openDoor and disconnect copy the outcome into out.bResult, and
 * getCallState fills out.callState. Any failure leaves its reason in CManager's last error.
 */
package com.mm.android.avnetsdk.module.accesscontrol;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.protocolstack.AttachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.DetachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.GetCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.OpenDoorRequest;
import com.mm.android.avnetsdk.protocolstack.RPCCommonResponse;
import com.mm.android.avnetsdk.protocolstack.VTODisconnectRequest;

import org.json.JSONObject;

/**
 * Door station calls: follow the call state (pushed "client.notifyCallState" goes to the
 * attached IAV_NotifyProcess), open the door, hang up, ask the state. Each is one RPC call.
 */
public class CAccessControlFuncMdl extends CFuncMdl {

	public boolean attachCallState(AV_HANDLE hDev, AV_IN_AttachCallState in, AV_OUT_AttachCallState out) {
		// The null check on in keeps the target lookup from throwing. getDevice then rejects a
		// null in or out, so the later reads of in and writes to out need no further checks.
		CDevice dev = getDevice(hDev, in, out, in == null ? null : in.target);
		if (dev == null) {
			return false;
		}
		AttachCallStateRequest req = new AttachCallStateRequest();
		req.m_proc = in.proc;
		req.m_target = in.target;
		// In place before the call: the device may push a state as soon as it has attached us.
		dev.setNotifyListener(in.notifyProcess);
		if (!pushRPC(dev, req, new RPCCommonResponse())) {
			// Cleared here so a failed attach does not leave in.notifyProcess installed on the
			// device.
			dev.setNotifyListener(null);
			return false;
		}
		out.bResult = true;
		return true;
	}

	public boolean detachCallState(AV_HANDLE hDev, AV_IN_DetachCallState in, AV_OUT_DetachCallState out) {
		CDevice dev = getDevice(hDev, in, out, in == null ? null : in.target);
		if (dev == null) {
			return false;
		}
		DetachCallStateRequest req = new DetachCallStateRequest();
		req.m_proc = in.proc;
		req.m_target = in.target;
		// If the detach fails, the listener stays installed and the call returns false.
		if (!pushRPC(dev, req, new RPCCommonResponse())) {
			return false;
		}
		dev.setNotifyListener(null);
		out.bResult = true;
		return true;
	}

	public boolean openDoor(AV_HANDLE hDev, AV_IN_OpenDoor in, AV_OUT_OpenDoor out) {
		CDevice dev = getDevice(hDev, in, out, in == null ? null : in.target);
		if (dev == null) {
			return false;
		}
		OpenDoorRequest req = new OpenDoorRequest();
		req.m_target = in.target;
		// out.bResult carries the same value as the return: false on a wait timeout or a negative
		// reply.
		out.bResult = pushRPC(dev, req, new RPCCommonResponse());
		return out.bResult;
	}

	public boolean disconnect(AV_HANDLE hDev, AV_IN_Disconnect in, AV_OUT_Disconnect out) {
		CDevice dev = getDevice(hDev, in, out, in == null ? null : in.target);
		if (dev == null) {
			return false;
		}
		VTODisconnectRequest req = new VTODisconnectRequest();
		req.m_target = in.target;
		// callID is sent as given; only the target is validated.
		req.m_callID = in.callID;
		out.bResult = pushRPC(dev, req, new RPCCommonResponse());
		return out.bResult;
	}

	/** The state is read from params.state.State, as in the pushed notification. */
	public boolean getCallState(AV_HANDLE hDev, AV_IN_GetCallState in, AV_OUT_GetCallState out) {
		CDevice dev = getDevice(hDev, in, out, in == null ? null : in.target);
		if (dev == null) {
			return false;
		}
		GetCallStateRequest req = new GetCallStateRequest();
		req.m_target = in.target;
		RPCCommonResponse resp = new RPCCommonResponse();
		if (!pushRPC(dev, req, resp)) {
			return false;
		}
		// Example: a reply whose params hold {"state":{"State":"X"}} sets out.callState to "X". A
		// reply without state or State fails with AV_ReturnData_Error even though the RPC itself
		// succeeded.
		JSONObject state = resp.m_params.optJSONObject("state");
		if (state == null || !state.has("State")) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
		out.callState = state.optString("State");
		return true;
	}

	/** The logged-in device, or null with the last error set. target must be a decimal number. */
	private CDevice getDevice(AV_HANDLE hDev, Object in, Object out, String target) {
		// Arguments count as valid only when in, out and target are present and target is an
		// optional minus sign followed by 1 to 9 digits, so it always fits an int. "12" and "-3"
		// pass, while "1234567890" (10 digits), "" and "A1" give AV_Illegal_Param. A bad handle is
		// reported before bad arguments, and a disconnected device only after both pass.
		return getLoggedInDevice(hDev, in != null && out != null && target != null && target.matches("-?\\d{1,9}"));
	}
}
