/*
 * Checks a PTZ command against a live device handle and its channel count, then queues one
 * PTZControlRequest through CFuncMdl.pushOperate. No reply is awaited. Failures set the last error
 * to AV_Invalid_Handle, AV_Illegal_Param or AV_Network_Error.
 */
package com.mm.android.avnetsdk.module.control;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.protocolstack.PTZControlRequest;

/**
 * Camera control (PTZ) of a logged-in device's channel. The device answers nothing, so true means
 * the command was sent.
 */
public class CControlFuncMdl extends CFuncMdl {

	public boolean ControlPTZ(AV_HANDLE handle, AV_IN_PTZ in, AV_OUT_PTZ out) {
		// A handle that is not a CDevice, is disconnected or has no device info is refused before
		// any field of in is read.
		if (!(handle instanceof CDevice) || ((CDevice) handle).isDisConnect()
				|| ((CDevice) handle).getDevInfo() == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		CDevice device = (CDevice) handle;
		// Valid channels run from 0 to channelcount - 1; on a 4-channel device, channel 4 is
		// refused.
		if (in == null || in.nChannelID < 0 || in.nChannelID >= device.getDevInfo().channelcount) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		COperate operate = new COperate();
		operate.setSendPDU(new PTZControlRequest(in.nChannelID, in.nType, in.nParam1, in.nParam2, in.bStop));
		// Any nonzero pushOperate result is reported as AV_Network_Error.
		if (pushOperate(device, operate, 0) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
			return false;
		}
		return true;
	}
}
