/*
 * Reads one media ability block from the device with a single request carrying the info type and
 * channel from in.value; writing is refused.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.protocolstack.MediaAbilityRequest;

/**
 * Media ability of the kind in.value (CFG_MediaAbility) names; out.value = the ability bytes. It is
 * read only.
 */
public class CMediaAbility implements IConfig {

	@Override
	public boolean getConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// A null in.value or any other type fails here with AV_Illegal_Param.
		if (!(in.value instanceof CFG_MediaAbility)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CFG_MediaAbility ability = (CFG_MediaAbility) in.value;
		MediaAbilityRequest request = new MediaAbilityRequest(ability.nInfoType, ability.nChannelID);
		COperate op = new COperate(OpType.REQ_MEDIA_ABILITY);
		// Sent and received on the same object, so m_nResult and m_payload come from the reply.
		op.setSRPDU(request, request);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// A non-zero result is reported as AV_Unsupport_Error.
		if (request.m_nResult != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return false;
		}
		out.value = request.m_payload;
		return true;
	}

	@Override
	public boolean setConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// Always fails, without contacting the device.
		CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
		return false;
	}
}
