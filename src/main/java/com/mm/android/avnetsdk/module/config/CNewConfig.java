/*
 * Named config read and written through sequenced requests. Each call takes a fresh sequence id,
 * sends with pushAsSequenceOperate and waits up to the network wait time for the reply carrying
 * that id. In both directions, device error codes are mapped through translateErrorForF6.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.io.UnsupportedEncodingException;

/**
 * Any config by name over F5 (GetConfig / SetConfig). get: out.value = the reply's JSON text
 * {"<name>": ...}; set: in.setBuffer = that text (String or JSON object) with the new values.
 */
public class CNewConfig {

	public boolean getNewConfig(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		int seq = SequenceHelper.getNextID();
		NewConfigGetRequest request = new NewConfigGetRequest(in.nChannelID, seq, in.strCfgName);
		NewConfigGetResponse response = new NewConfigGetResponse();
		if (device.pushAsSequenceOperate(request, response, seq, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// A non-zero code is translated into the last error; the body is read only on code 0.
		if (response.mRetCode != 0) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.mRetCode));
			return false;
		}
		try {
			// The reply bytes are decoded as UTF-8 into the JSON text the caller gets.
			out.value = new String(response.m_buffer, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	public boolean setNewConfig(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		NewConfigSetRequest request = new NewConfigSetRequest();
		request.m_nSequence = SequenceHelper.getNextID();
		request.m_nChannel = in.nChannelID;
		request.m_strCfgName = in.strCfgName;
		try {
			// toString gives a String and a JSON object the same text, which is then encoded as
			// UTF-8.
			request.m_buffer = in.setBuffer.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// Checked here so that a request that cannot be built fails with AV_Illegal_Param before
		// anything is sent.
		if (request.Serialize() == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		F5CommonResponse response = new F5CommonResponse();
		if (device.pushAsSequenceOperate(request, response, request.m_nSequence,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// Success is judged by bOK alone; otherwise its nRetCode becomes the last error.
		if (!response.bOK) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}
		return true;
	}
}
