package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesResponse;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.CM_ConfigSetRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * configManager calls for configs without an entity of their own: the member names, and a named
 * config's table read (configManager.getConfig) and written (configManager.setConfig). The table
 * is the JSON object (or array for every channel) the device gives; a set also takes its text.
 */
public class CF6Config {

	public boolean getMemberNames(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		int seq = SequenceHelper.getNextID();
		F6GetMemberNamesRequest request = new F6GetMemberNamesRequest(device.getUsername(), in.strCfgName, seq,
				device.getDevInfo().sessionId);
		F6GetMemberNamesResponse response = new F6GetMemberNamesResponse();
		if (!call(device, request, response, seq)) {
			return false;
		}
		out.value = response.value;
		return true;
	}

	public boolean getF6Config(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		int seq = SequenceHelper.getNextID();
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		request.mMethodName = in.strCfgName;
		request.mChannelID = in.nChannelID;
		request.m_nSequenceID = seq;
		request.m_session = device.getDevInfo().sessionId;
		StorageNotExistGetConfigResponse response = new StorageNotExistGetConfigResponse();
		if (!call(device, request, response, seq)) {
			return false;
		}
		out.value = response.value;
		return true;
	}

	/** Always a configManager.setConfig of in.value, whatever in.strMethod says. */
	public boolean setF6Config(CDevice device, AV_IN_NewConfig in, AV_OUT_NewConfig out) {
		Object table = in.value;
		if (table instanceof String) {
			try {
				table = new JSONTokener((String) table).nextValue();
			} catch (JSONException e) {
				table = null;
			}
		}
		if (table == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		int seq = SequenceHelper.getNextID();
		CM_ConfigSetRequest request = new CM_ConfigSetRequest(in.nChannelID, in.strCfgName, table, seq,
				device.getDevInfo().sessionId);
		return call(device, request, new F6CommonResponse(), seq);
	}

	/** Sends and checks the reply: code 0 and result true, else the last error is set. */
	static boolean call(CDevice device, IPDU request, F6CommonResponse response, int seq) {
		if (device.pushAsSequenceOperate(request, response, seq, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!response.bOK) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}
		if (!response.bRetResult) {
			CManager.instance().setLastError(AVNetSDK.AV_Error);
			return false;
		}
		return true;
	}
}
