/*
 * Reads and passes on writes of the storage-not-exist setting. getConfig looks up the device's
 * protocol for the item through ConfigUitl. It then hands off to a per-protocol reader, where the
 * binary and F5 readers always return false, so only F6 sends anything. setConfig does no work of
 * its own and passes the call to a new CStorageFailureConfig.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Reads and writes the storage-not-exist setting. Only the F6 path contacts the device.
 */
public class CStorageNotExist 
{
	/**
	 * No binary form is read here, so this always fails without setting an error.
	 */
	private boolean getBinaryConfig(CDevice dev, AV_IN_NewConfigEx pIn,
			AV_OUT_NewConfigEx pOut) {
		return false;
	}

	private boolean getF5Config(CDevice dev, AV_IN_NewConfigEx pIn,
			AV_OUT_NewConfigEx pOut) {
		return false;
	}

	/**
	 * Sends one F6 get request for the named item and channel, tagged with the device session ID.
	 */
	private boolean getF6Config(CDevice dev, AV_IN_NewConfigEx pIn,
			AV_OUT_NewConfigEx pOut) {
		boolean bRet = false;

		// 1.构造request对象，并设置相关参数
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		StorageNotExistGetConfigResponse response = new StorageNotExistGetConfigResponse();

		// 1.1设置request数据
		int nSequence = SequenceHelper.getNextID();
		request.mMethodName = pIn.strCfgName;
		request.mChannelID = pIn.nChannelID;

		request.m_nSequenceID = nSequence;
		request.m_session = dev.getDevInfo().sessionId;
		// 2.发送命令
		int nRet = dev.pushAsSequenceOperate(request, response, nSequence, CManager.instance().getNetWorkParam().nWaitTime);
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// 3.对返回结果进行处理
		if (!response.bOK) {
			// Failure codes are turned into SDK errors by CManager.translateErrorForF6 rather than
			// mapped here.
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}

		// An OK reply without a result returns false and leaves the last error as it was.
		if (response.bRetResult) {
			bRet = true;
			// 构建returnBuffer
			pOut.retBuffer = response.value;
		} else {
			bRet = false;
		}
		return bRet;
	}

	public boolean getConfig(CDevice dev, AV_IN_NewConfigEx pIn,
			AV_OUT_NewConfigEx pOut) {
		// 解析项目名字
		String strCfgName = pIn.strCfgName;

		// 解析用户信息拿到协议类型
		Afk_dvrdevice_info.ProtocolType nProtocolType = ConfigUitl
				.getConfigMemberVersionType(dev, "configManager.getConfig",
						strCfgName);

		// 先取得协议类型
		if (nProtocolType == null) {
			return false;
		}

		boolean bRet = false;
		// Unknown protocol types go to the binary reader, so they fail too.
		switch (nProtocolType) {
		case f5:
			bRet = getF5Config(dev, pIn, pOut);
			break;
		case f6:
			bRet = getF6Config(dev, pIn, pOut);
			break;
		case binary:
			bRet = getBinaryConfig(dev, pIn, pOut);
			break; 
		default:
			bRet = getBinaryConfig(dev, pIn, pOut);
			break;
		}
		return bRet;
	}

	public boolean setConfig(CDevice dev, AV_IN_NewConfigEx pIn,
			AV_OUT_NewConfigEx pOut) {
		// A new CStorageFailureConfig is made for each call, and its result is returned unchanged.
		return new CStorageFailureConfig().setConfig(dev, pIn, pOut);
	}
}
