/*
 * Channel names read and written through one push helper that sends a single ChannelNameRequest
 * and waits up to the configured network wait time.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.ChannelNameRequest;

/** The channel names: get gives out.value = String[] in channel order, set writes in.value (String[]). */
public class CChannelNameConfig implements IConfig {

	@Override
	public boolean getConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// null names marks a read; after the reply, m_names on this same object holds the names.
		ChannelNameRequest request = new ChannelNameRequest(null);
		if (!push(device, request, OpType.REQ_CFG_GET_CHANNEL_NAME)) {
			return false;
		}
		out.value = request.m_names;
		return true;
	}

	@Override
	public boolean setConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// Anything but a String array, null included, is rejected before a request is built.
		if (!(in.value instanceof String[])) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		return push(device, new ChannelNameRequest((String[]) in.value), OpType.REQ_CFG_SET);
	}

	private static boolean push(CDevice device, ChannelNameRequest request, OpType type) {
		COperate op = new COperate(type);
		// The request is both the send and the receive PDU, so the reply's result and data land on
		// it.
		op.setSRPDU(request, request);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// Any non-zero result gives AV_CAN_NOT_SET_NOW, for reads as well as writes.
		if (request.m_nResult != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
			return false;
		}
		return true;
	}
}
