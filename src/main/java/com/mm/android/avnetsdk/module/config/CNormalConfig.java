package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.ConfigSetRequest;

/**
 * A binary config block by type (nNormalCfgType) and subtype, for every channel: get puts the
 * block (bytes after the header) in out.value, set writes in.setBuffer (byte[]).
 */
public class CNormalConfig implements IConfig {

	/** The channel byte sent: 0 = the whole device (SysConfig sends channel + 1). */
	protected byte channelOf(AV_IN_Config in) {
		return 0;
	}

	@Override
	public boolean getConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		byte[] block = read(device, in.nNormalCfgType, in.nNormalCfgSubType, channelOf(in));
		if (block == null) {
			return false;
		}
		out.value = block;
		return true;
	}

	@Override
	public boolean setConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		if (!(in.setBuffer instanceof byte[])) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		return write(device, in.nNormalCfgType, in.nNormalCfgSubType, channelOf(in), (byte[]) in.setBuffer);
	}

	/** The block, or null (last error set) when the device did not answer or does not know it. */
	static byte[] read(CDevice device, int type, int subType, byte channel) {
		ConfigGetRequest request = new ConfigGetRequest(type, subType, channel);
		COperate op = new COperate(OpType.REQ_CFG_GET_ENCODE);
		op.setSRPDU(request, request);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return null;
		}
		if (request.m_nResult != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return null;
		}
		return request.m_payload;
	}

	static boolean write(CDevice device, int type, int subType, byte channel, byte[] block) {
		ConfigSetRequest request = new ConfigSetRequest(type, subType, channel, block);
		COperate op = new COperate(OpType.REQ_CFG_SET);
		op.setSRPDU(request, request);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (request.m_nResult != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
			return false;
		}
		return true;
	}
}
