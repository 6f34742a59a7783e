package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.accesscontrol.CAccessControlFuncMdl;
import com.mm.android.avnetsdk.module.alarmSubscibe.CAlarmFuncMdl;
import com.mm.android.avnetsdk.module.capturePicture.CCaptureFuncMdl;
import com.mm.android.avnetsdk.module.config.CConfigFuncMdl;
import com.mm.android.avnetsdk.module.control.CControlFuncMdl;
import com.mm.android.avnetsdk.module.device.CDeviceFuncMdl;
import com.mm.android.avnetsdk.module.devicesearch.CDeviceSearchMdl;
import com.mm.android.avnetsdk.module.ioctrl.CIOControlFuncMdl;
import com.mm.android.avnetsdk.module.playback.CPlayBackFuncMdl;
import com.mm.android.avnetsdk.module.push.CPushFuncMdl;
import com.mm.android.avnetsdk.module.realplay.CRealPlayFuncMdl;
import com.mm.android.avnetsdk.module.remotedevice.CRemoteDeviceFuncMdl;
import com.mm.android.avnetsdk.module.sysinfo.CSysInfoFuncMdl;
import com.mm.android.avnetsdk.module.sysoperation.CSysOperationFuncMdl;
import com.mm.android.avnetsdk.module.talk.CTalkFuncMdl;
import com.mm.android.avnetsdk.module.userinfo.CUserInfoFuncMdl;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.ddns.ProxyClient;

/**
 * The SDK's one state: the modules, the network parameters, the logic controller, the last error,
 * the init flag and the heartbeat that keeps every logged-in device's main connection alive.
 */
public class CManager {
	// Period of the keep-alive sent on every logged-in device's main connection.
	public static final int HEARTBEAT_PERIOD = 10000;

	private static final CManager s_instance = new CManager();

	private volatile boolean m_bInit = false;
	private volatile int m_nLastError = AVNetSDK.AV_OK;
	private final AV_IN_NetParam m_netParam = new AV_IN_NetParam();
	private volatile LogicControler m_logicControler = new LogicControler();
	private final ProxyClient[] m_proxyClients = new ProxyClient[3];
	private Thread m_heartbeatThread = null;
	private final Object m_heartbeatLock = new Object();

	private final CDeviceFuncMdl m_deviceMdl = new CDeviceFuncMdl();
	private final CRealPlayFuncMdl m_realplayMdl = new CRealPlayFuncMdl();
	private final CPlayBackFuncMdl m_playbackMdl = new CPlayBackFuncMdl();
	private final CConfigFuncMdl m_configMdl = new CConfigFuncMdl();
	private final CUserInfoFuncMdl m_userInfoMdl = new CUserInfoFuncMdl();
	private final CDeviceSearchMdl m_deviceSearchMdl = new CDeviceSearchMdl();
	private final CTalkFuncMdl m_talkMdl = new CTalkFuncMdl();
	private final CAlarmFuncMdl m_alarmMdl = new CAlarmFuncMdl();
	private final CCaptureFuncMdl m_captureMdl = new CCaptureFuncMdl();
	private final CAccessControlFuncMdl m_accessControlMdl = new CAccessControlFuncMdl();
	private final CSysOperationFuncMdl m_sysOperationMdl = new CSysOperationFuncMdl();
	private final CRemoteDeviceFuncMdl m_remoteDeviceMdl = new CRemoteDeviceFuncMdl();
	private final CIOControlFuncMdl m_ioCtrlMdl = new CIOControlFuncMdl();
	private final CPushFuncMdl m_pushMdl = new CPushFuncMdl();
	private final CControlFuncMdl m_ctrlMdl = new CControlFuncMdl();
	private final CSysInfoFuncMdl m_sysInfoMdl = new CSysInfoFuncMdl();

	private CManager() {
		m_netParam.nWaitTime = 5000;
		m_netParam.nConntryNum = 3;
		m_netParam.nConnTime = 3000;
		m_netParam.nConnSpanTime = 500;
	}

	public static CManager instance() {
		return s_instance;
	}

	/**
	 * Sets the init flag AV_Login checks and starts the heartbeat. A second call changes nothing.
	 */
	public boolean startup() {
		synchronized (m_heartbeatLock) {
			if (m_heartbeatThread == null) {
				m_heartbeatThread = new Thread(new HeartbeatTask(this), "AVNetSDK-heartbeat");
				m_heartbeatThread.setDaemon(true);
				m_bInit = true;
				m_heartbeatThread.start();
			}
		}
		return true;
	}

	public void cleanup() {
		Thread thread;
		synchronized (m_heartbeatLock) {
			m_bInit = false;
			thread = m_heartbeatThread;
			m_heartbeatThread = null;
			m_heartbeatLock.notifyAll();
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(HEARTBEAT_PERIOD);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean getInit() {
		return m_bInit;
	}

	// Runs on the heartbeat thread until cleanup clears m_heartbeatThread.
	void runHeartbeat() {
		while (true) {
			synchronized (m_heartbeatLock) {
				if (m_heartbeatThread != Thread.currentThread()) {
					return;
				}
				try {
					m_heartbeatLock.wait(HEARTBEAT_PERIOD);
				} catch (InterruptedException e) {
					return;
				}
				if (m_heartbeatThread != Thread.currentThread()) {
					return;
				}
			}
			// Outside the lock: a heartbeat write may block on a slow connection.
			try {
				m_deviceMdl.allHeartBeat();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public int getLastError() {
		return m_nLastError;
	}

	public void setLastError(int nError) {
		m_nLastError = nError;
	}

	/**
	 * Maps an F5/F6 reply's return code (byte 12) to the SDK's error code.
	 */
	public int translateErrorForF6(int nRetCode) {
		switch (nRetCode) {
		case 0:
			return AVNetSDK.AV_OK;
		case 1:
			return AVNetSDK.AV_Error;
		case 2:
			return AVNetSDK.AV_Illegal_Param;
		case 3:
			return AVNetSDK.AV_CAN_NOT_SET_NOW;
		case 4:
			return AVNetSDK.AV_NO_PERMISSION;
		default:
			return AVNetSDK.AV_Error_Unknow;
		}
	}

	public AV_IN_NetParam getNetWorkParam() {
		return m_netParam;
	}

	/**
	 * Copies the caller's values; a value of 0 or less keeps the current one, so a caller may set
	 * only the fields it cares about.
	 */
	public int setNetWorkParam(AV_IN_NetParam param) {
		if (param == null) {
			setLastError(AVNetSDK.AV_Illegal_Param);
			return AVNetSDK.AV_Illegal_Param;
		}
		synchronized (m_netParam) {
			if (param.nWaitTime > 0) {
				m_netParam.nWaitTime = param.nWaitTime;
			}
			if (param.nConntryNum > 0) {
				m_netParam.nConntryNum = param.nConntryNum;
			}
			if (param.nConnTime > 0) {
				m_netParam.nConnTime = param.nConnTime;
			}
			if (param.nConnSpanTime > 0) {
				m_netParam.nConnSpanTime = param.nConnSpanTime;
			}
		}
		return AVNetSDK.AV_OK;
	}

	public LogicControler getLogicControler() {
		return m_logicControler;
	}

	// null brings back the default: login reads the controller's fields unchecked.
	public void setLogicControler(LogicControler lc) {
		m_logicControler = lc != null ? lc : new LogicControler();
	}

	/**
	 * The P2P proxy client of a type (1 or 2), made on first use: the proxy's native side must
	 * not load before a P2P device needs it. Other types give null.
	 */
	public synchronized ProxyClient getProxyClientByType(int nType) {
		if (nType != 1 && nType != 2) {
			return null;
		}
		if (m_proxyClients[nType] == null) {
			m_proxyClients[nType] = new ProxyClient(nType);
		}
		return m_proxyClients[nType];
	}

	public synchronized boolean initDahuaProxy(ProxyClient proxyClient) {
		if (proxyClient == null) {
			setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		if (proxyClient.isInit()) {
			return true;
		}
		if (!proxyClient.init()) {
			setLastError(AVNetSDK.AV_Init_Error);
			return false;
		}
		return true;
	}

	public CDeviceFuncMdl getDeviceMdl() {
		return m_deviceMdl;
	}

	public CRealPlayFuncMdl getReaplayMdl() {
		return m_realplayMdl;
	}

	public CPlayBackFuncMdl getPlaybakMdl() {
		return m_playbackMdl;
	}

	public CConfigFuncMdl getConfigMdl() {
		return m_configMdl;
	}

	public CUserInfoFuncMdl getUserInfoMdl() {
		return m_userInfoMdl;
	}

	public CDeviceSearchMdl getDeviceSearchMdl() {
		return m_deviceSearchMdl;
	}

	public CTalkFuncMdl getTalkMdl() {
		return m_talkMdl;
	}

	public CAlarmFuncMdl getAlarmMdl() {
		return m_alarmMdl;
	}

	public CCaptureFuncMdl getCaptureMdl() {
		return m_captureMdl;
	}

	public CAccessControlFuncMdl getAccessControlMdl() {
		return m_accessControlMdl;
	}

	public CSysOperationFuncMdl getSysOperationMdl() {
		return m_sysOperationMdl;
	}

	public CRemoteDeviceFuncMdl getRemoteDeviceFuncMdl() {
		return m_remoteDeviceMdl;
	}

	public CIOControlFuncMdl getIOCtrMdl() {
		return m_ioCtrlMdl;
	}

	public CPushFuncMdl getPushMdl() {
		return m_pushMdl;
	}

	public CControlFuncMdl getCtrlMdl() {
		return m_ctrlMdl;
	}

	public CSysInfoFuncMdl getSysInfoMdl() {
		return m_sysInfoMdl;
	}
}
