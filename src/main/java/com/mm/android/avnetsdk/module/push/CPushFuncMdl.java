/*
 * Keeps a device's alarm-push registration. A start sends the subscription list through setPush
 * and then remembers the start's parameters per device and register id in a WeakHashMap. A stop
 * looks those parameters up, sends the same registration with an empty list, and forgets them only
 * when the device accepts. setPush builds the Cfg or plain request by nProtocolVersion, sends it
 * with a new sequence number and the session id, and maps a timeout, an F6 error code or a false
 * result to the last error. Access to the map is synchronized on the map itself.
 */
package com.mm.android.avnetsdk.module.push;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.PushSetRequest;
import com.mm.android.avnetsdk.protocolstack.PushSetRequestCfg;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registers this phone with a device for alarm pushes (its push config entry) and takes the
 * registration back. nProtocolVersion 2 and up use the "Cfg" form keyed by strConfigName, older
 * ones the form keyed by strRegisterId. A stop writes the same entry with no subscriptions.
 */
public class CPushFuncMdl extends CFuncMdl {
	// device -> (register id -> the start's parameters), so a stop writes the form its start used
	private final Map m_mapStarted = new WeakHashMap();

	@SuppressWarnings("unchecked")
	public boolean AV_StartPushAlarm(AV_HANDLE hDev, AV_IN_PushAlarm in, AV_OUT_PushAlarm out) {
		CDevice dev = getLoggedInDevice(hDev, true);
		if (dev == null) {
			return false;
		}
		// Version 2 and up needs strConfigName because setPush copies it into the Cfg request;
		// older versions never read it.
		if (in == null || in.strRegisterId == null || (in.nProtocolVersion >= 2 && in.strConfigName == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		// A null mapPushList is sent as an empty map, which registers with no subscriptions.
		if (!setPush(dev, in, in.mapPushList != null ? in.mapPushList : new HashMap())) {
			return false;
		}
		// The parameters are stored only after the device accepted them, so a failed start leaves
		// nothing for a stop to find. A second start with the same id replaces the first.
		synchronized (m_mapStarted) {
			Map started = (Map) m_mapStarted.get(dev);
			if (started == null) {
				started = new HashMap();
				m_mapStarted.put(dev, started);
			}
			// The caller's object itself is kept, so changes the caller makes to it later reach
			// the stop.
			started.put(in.strRegisterId, in);
		}
		return true;
	}

	public boolean AV_StopPushAlarm(AV_HANDLE hDev, AV_IN_PushAlarmStop in) {
		CDevice dev = getLoggedInDevice(hDev, true);
		if (dev == null) {
			return false;
		}
		if (in == null || in.strRegisterId == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		// The lock is held only for the lookup, not across setPush, so a network wait never blocks
		// other starts and stops.
		AV_IN_PushAlarm start = null;
		synchronized (m_mapStarted) {
			Map started = (Map) m_mapStarted.get(dev);
			if (started != null) {
				start = (AV_IN_PushAlarm) started.get(in.strRegisterId);
			}
		}
		if (start == null) {
			// Not started by this run (e.g. an earlier one): take back the plain form.
			start = new AV_IN_PushAlarm();
			// Only the register id is set; every other field keeps AV_IN_PushAlarm's defaults.
			start.strRegisterId = in.strRegisterId;
		}
		if (!setPush(dev, start, new HashMap())) {
			return false;
		}
		// The entry is removed only after the device accepted the empty list, so a failed stop can
		// be retried with the same parameters.
		synchronized (m_mapStarted) {
			Map started = (Map) m_mapStarted.get(dev);
			if (started != null) {
				started.remove(in.strRegisterId);
			}
		}
		return true;
	}

	/**
	 * pushList becomes the subscriptions in both request forms; the empty map a stop passes is how
	 * they are cleared.
	 */
	private boolean setPush(CDevice dev, AV_IN_PushAlarm in, HashMap pushList) {
		int seq = SequenceHelper.getNextID();
		byte[] session = dev.getDevInfo().sessionId;
		IPDU req;
		if (in.nProtocolVersion >= 2) {
			PushSetRequestCfg cfg = new PushSetRequestCfg(in.strRegisterId, in.nPeriodOfValidity,
					in.strDeveloperEmail, in.strDeveloperPassword, pushList, seq, session);
			cfg.m_strAuthServerAddr = in.strAuthServerAddress;
			cfg.m_nAuthServerPort = in.nAuthServerPort;
			cfg.m_strPushServerAddr = in.strPushServerAddress;
			cfg.m_nPushServerPort = in.nPushServerPort;
			cfg.m_strPushServerAddrMain = in.strPushServerAddressMain;
			cfg.m_nPushServerPortMain = in.nPushServerPortMain;
			cfg.m_strDevName = in.strDevName;
			cfg.m_strDevID = in.strDevID;
			cfg.m_strNoAnsweredNumbers = in.strNoAnsweredNumbers;
			cfg.m_strAPPID = in.strAppID;
			cfg.m_configNmae = in.strConfigName;
			req = cfg;
		} else {
			PushSetRequest plain = new PushSetRequest(in.strRegisterId, in.nPeriodOfValidity,
					in.strDeveloperEmail, in.strDeveloperPassword, pushList, seq, session);
			plain.m_strAuthServerAddr = in.strAuthServerAddress;
			plain.m_nAuthServerPort = in.nAuthServerPort;
			plain.m_strPushServerAddr = in.strPushServerAddress;
			plain.m_nPushServerPort = in.nPushServerPort;
			plain.m_strPushServerAddrMain = in.strPushServerAddressMain;
			plain.m_nPushServerPortMain = in.nPushServerPortMain;
			plain.m_strDevName = in.strDevName;
			plain.m_strDevID = in.strDevID;
			req = plain;
		}
		F6CommonResponse resp = new F6CommonResponse();
		// Waits up to the network parameter nWaitTime, and reports any nonzero result as a
		// timeout.
		if (0 != dev.pushAsSequenceOperate(req, resp, seq, CManager.instance().getNetWorkParam().nWaitTime)) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// The checks run in order: the transport, then the device's F6 status code through
		// translateErrorForF6, then the reply's result flag.
		if (!resp.bOK) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(resp.nRetCode));
			return false;
		}
		if (!resp.bRetResult) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
			return false;
		}
		return true;
	}
}
