/*
 * Sends the wireless network get, set and search requests as F6 JSON calls through CF6Config.call.
 * Each call uses a fresh sequence number from SequenceHelper and the device's session id. Get and
 * search parse the reply into a StorageNotExistGetConfigResponse and copy its params as text into
 * out.value. Set sends in.content and reads only a common F6 result.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SearchRequest;
import com.mm.android.avnetsdk.protocolstack.json.WLAN_SetConfigRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Passes the wireless network calls through as JSON text: get and search give out.value = the
 * reply's params ({"table":...} for get, which a set takes back as in.content).
 */
public class CWLANConfig {

	public boolean getConfig(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		// The same seq goes into the request and into call, so both name one exchange.
		int seq = SequenceHelper.getNextID();
		StorageNotExistGetConfigResponse response = new StorageNotExistGetConfigResponse();
		if (!CF6Config.call(device, new WLAN_GetConfigRequest(seq, device.getDevInfo().sessionId), response, seq)) {
			return false;
		}
		// out.value is set only after a successful call; on failure it keeps its old value.
		out.value = response.m_params.toString();
		return true;
	}

	public boolean setConfig(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		int seq = SequenceHelper.getNextID();
		WLAN_SetConfigRequest request = new WLAN_SetConfigRequest(seq, device.getDevInfo().sessionId, in.content);
		// The null test comes first and short-circuits, so Serialize runs only on real content.
		// Content that cannot be serialized is also refused as AV_Illegal_Param before anything is
		// sent.
		if (in.content == null || request.Serialize() == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		return CF6Config.call(device, request, new F6CommonResponse(), seq);
	}

	public boolean search(CDevice device, AV_IN_Transmit in, AV_OUT_Transmit out) {
		int seq = SequenceHelper.getNextID();
		StorageNotExistGetConfigResponse response = new StorageNotExistGetConfigResponse();
		// Search uses the same reply type as get, so its result comes back the same way, as the
		// params text.
		if (!CF6Config.call(device, new WLAN_SearchRequest(seq, device.getDevInfo().sessionId), response, seq)) {
			return false;
		}
		out.value = response.m_params.toString();
		return true;
	}
}
