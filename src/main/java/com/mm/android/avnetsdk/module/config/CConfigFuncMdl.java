/*
 * Routes an SDK caller's device-configuration requests to a fresh handler object chosen by config
 * type, by config name or by method name, and opens network sessions to devices. Every public
 * entry point follows one pattern: it checks its arguments, casts the handle to CDevice, and
 * refuses to work on a disconnected device, recording the reason through CManager's last-error
 * value. For devices at protocol version 6 or later, SetupSession first asks the device for a
 * session and may route the connection through a proxy port found by getBindPort, which uses
 * connectByDH. The only state held by the instance is the channel-name protocol version, which is
 * exposed through a getter and setter.
 */
package com.mm.android.avnetsdk.module.config;

import android.os.SystemClock;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AudioFormatRequest;
import com.mm.android.avnetsdk.protocolstack.AudioFormatResponse;
import com.mm.android.avnetsdk.protocolstack.SessionRequest;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.talvevex.T2u;

import java.util.Locale;

public class CConfigFuncMdl extends CFuncMdl {
	/**
	 * Only stored and returned through the getter and setter at the end of the class; no other
	 * method here reads it.
	 */
	private int m_ChnNameProtocolVer = 0;
	
	/**
	 * Returns a forwarded port id, or -1 if any stage runs out of retries. It initialises the
	 * proxy if needed, then waits for status() to report 3. That is at most 11 sleeps of 200 ms,
	 * about 2.2 s, because the counter runs from 1 until it passes 10. It then retries query() up
	 * to 7 times at 500 ms. Finally it makes up to 10 addPort attempts, polling each one for up to
	 * 20 s. The device code is upper-cased first, so lookups do not depend on the caller's casing.
	 */
	private int connectByDH(ProxyClient proxyclient, String devNo, int remotePort){
		devNo = devNo.toUpperCase(Locale.US);
		int iPortID = -1;
		if (!proxyclient.isInit()) {//DDNS尚未初始化.
			if (!CManager.instance().initDahuaProxy(proxyclient)) {
				return iPortID;
			}
		}
		DHProxyClient dhproxyclient = proxyclient.getProxyClient();
		int markProxyStatus = 1;
		while (dhproxyclient.status() != 3) {
			SystemClock.sleep(200);
			if (markProxyStatus > 10) {
				return iPortID;
			}
			++markProxyStatus;
		}
		// 查询设备
		int markQuery = 1;
		while (dhproxyclient.query(devNo) != 1) {
			SystemClock.sleep(500);
			if (markQuery > 6) {
				return iPortID;
			}
			++markQuery;
		}
		// 获取转发端口
		for (int k = 0; k < 10; k++) {
			int id = dhproxyclient.addPort(devNo, remotePort, 0);
			// A port status of 1 returns the id at once. A status of 2 abandons this attempt
			// early. Any other value keeps polling once a second.
			for (int i = 0; i < 20; i++) {
				int portState = dhproxyclient.portStatus(id);
				if (portState == 2) {
					break;
				} else if (portState == 1) {
					iPortID = id;
					return iPortID;
				}
				SystemClock.sleep(1000);
			}
			// Every attempt that does not succeed, whether it gave up early or timed out, deletes
			// its port before the next addPort, so failed ports are not left open.
			dhproxyclient.delPort(id);
		}
		return iPortID;
	}
	
	/**
	 * Same staged flow as connectByDH, but it uses the static T2u calls: it polls Status() up to 5
	 * times a second apart, then runs one Query, then one AddPort. Returns the positive port id on
	 * success and -1 on failure. If AddPort itself returns 0 or a negative value, that value is
	 * returned unchanged.
	 */
	private int connectByVV(String devNo, int remotePort){
		devNo = devNo.toUpperCase(Locale.US);
		int ret = -1;
		for (int k = 0; k < 5; k++) {// 初始化连接
			ret = T2u.Status();
			if(ret == 1){
				break;
			}
			try {
				// An interrupt ends the wait with the interrupt status kept.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		if(ret != 1)//初始化失败
			return -1;
		
		if(T2u.Query(devNo) != 1)//查找失败
			return -1;
		
		// The casts to char keep only the low 16 bits, so a remotePort above 65535 wraps around.
		ret = T2u.AddPort(devNo, (char)remotePort, (char)0);//连接端口
		if(ret > 0){
			int i = 1;
			// i starts at 1 and the port is dropped once i exceeds 20, so there are up to 21
			// status checks with 20 one-second sleeps between them.
			while(T2u.PortStatus((char)ret) != 1){//等待端口连通
				if(i > 20){
					T2u.DelPort((char) ret);
					return -1;
				}
				i++;
				SystemClock.sleep(1000);
			}
			return ret;
		}
		
		return ret;
	}
	
	
	/**
	 * Reuses the port cached in the device's port map under the service port, but only while the
	 * proxy still reports status 1 for it. Otherwise it opens a new one through connectByDH. A
	 * failure yields -1, and any new port is only returned, not written back into the map.
	 */
	private int getBindPort(CDevice device, Afk_connect_param_t connectParam, ProxyClient proxyClient){
		int bindPort = 0;
		if(device.getPortMap().containsKey(connectParam.nSevPort)){
			bindPort = (Integer) device.getPortMap().get(connectParam.nSevPort);
			if(proxyClient.getProxyClient().portStatus(bindPort) != 1){
				bindPort = connectByDH(proxyClient, device.getDeviceCode(), connectParam.nSevPort);
			}
		} else {
			bindPort = connectByDH(proxyClient, device.getDeviceCode(), connectParam.nSevPort);
		}
		
		return bindPort;
	}
	
	/**
	 * Builds a new handler for each call. Types without a case return null, and callers then
	 * return false without setting a last-error code.
	 */
	private IConfig getConfigObj(E_ConfigType configType){
		IConfig config = null;
				
		switch(configType){
		case NORMAL_CFG:
			config = new CNormalConfig();
			break;
		case CHANNEL_NAME:
			config = new CChannelNameConfig();
			break;
		case MEDIA_CAPABILITY:
			config = new CMediaAbility();
			break;
		case SYS_CFG:
			config = new SysConfig();
			break;			
		case MMS_CFG:
			config = new CSMSConfig();
			break;
			default:
			break;
		}
		
		return config;
	}

	/**
	 * Null checks cover only the handle and input; result is passed on to the handler as given.
	 */
	public boolean AV_GetAlarmCaps(AV_HANDLE handle, AV_IN_AlarmCaps alarm, AV_OUT_AlarmCaps result) {
		boolean bRes = false;
		if (handle == null || alarm == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		bRes = new CAlarmCapsConfig().getAlarmCaps(device, alarm, result);
		
		return bRes;
	}

	public boolean AV_GetConfigCaps(AV_HANDLE handle, AV_IN_ConfigCaps caps, AV_OUT_ConfigCaps result) {
		boolean bRes = false;
		// The encode array must also be present, because CEncodeConfig reads from it.
		if (handle == null || null == caps || (null == caps.encodeArray)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		bRes = new CEncodeConfig().getConfigCaps(device, caps, result);
		return bRes;
	}
	
	public boolean AV_GetDeviceConfig(AV_HANDLE handle, AV_IN_Config config, AV_OUT_Config result) {
		boolean bRes = false;
		if (handle == null || config == null || null == config.type) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		IConfig iConfig = getConfigObj(config.type);
		if(iConfig != null){
			bRes = iConfig.getConfig(device, config, result);
		}
		
		return bRes;
	}
	
	

	/**
	 * Asks the device for member names through CF6Config, using the fields of the same
	 * AV_IN_NewConfig used for new-style configs.
	 */
	public boolean AV_GetMethodNames(AV_HANDLE handle, AV_IN_NewConfig config, AV_OUT_NewConfig result) {
		boolean bRes = false;
		if (handle == null || config == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		bRes = new CF6Config().getMemberNames(device, config, result);
		
		return bRes;
	}
	
	/**
	 * Unlike AV_GetMethodNames, this also requires a config name.
	 */
	public boolean AV_GetNewDeviceConfig(AV_HANDLE handle, AV_IN_NewConfig config, AV_OUT_NewConfig result){
		boolean bRes = false;
		if (handle == null || config == null || config.strCfgName == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		bRes = new CNewConfig().getNewConfig(device, config, result);
		
		return bRes;
	}
	
	public boolean AV_GetNewDeviceConfigEx(AV_HANDLE handle, AV_IN_NewConfigEx config, AV_OUT_NewConfigEx result){
		boolean bRes = false;
		if (handle == null || config == null || config.strCfgName == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		// Matching is exact and case-sensitive. A name with no matching branch leaves bRes false
		// and sets no error code.
		if("Encode".equals(config.strCfgName)){
			bRes = new CEncodeConfig().getConfig(device, config, result);//编码配置
		}
		else if("DDNS".equals(config.strCfgName)){
			bRes = new CDDNSConfig().getConfig(device, config, result);//DDNS配置
		}
		else if("MotionDetect".equals(config.strCfgName)){
			bRes = new CMotionDetectConfig().getConfig(device, config, result);//移动侦测配置
		}
		else if("Record".equals(config.strCfgName)){
			bRes = new CRecordPlanConfig().getConfig(device, config, result);//录像计划配置
		}
		else if("BlindDetect".equals(config.strCfgName)){
			bRes = new CBlindDetectConfig().getConfig(device, config, result);//视频遮挡配置
		}
		else if("Alarm".equals(config.strCfgName)){
			bRes = new CAlarmConfig().getConfig(device, config, result);//报警配置
		}else if("FlashLight".equals(config.strCfgName)){
			// FlashLight goes through the generic configManager.getConfig call. Whatever value
			// comes back is copied into retBuffer even when the call fails.
			AV_IN_NewConfig netcfgin = new AV_IN_NewConfig();
			AV_OUT_NewConfig netcfgout = new AV_OUT_NewConfig();
			netcfgin.strMethod = "configManager.getConfig";
			netcfgin.strCfgName = config.strCfgName;
			netcfgin.nChannelID = config.nChannelID;
			
			bRes = new CF6Config().getF6Config(device, netcfgin, netcfgout);//闪光灯配置
			result.retBuffer = netcfgout.value;
		} 
		else if("StorageFailure".equals(config.strCfgName)){
			bRes = new CStorageFailureConfig().getConfig(device, config, result);//硬盘故障配置
		}
		else if("StorageNotExist".equals(config.strCfgName)){
			bRes = new CStorageNotExist().getConfig(device, config, result);//硬盘不存在配置
		}
		else if("StorageLowSpace".equals(config.strCfgName)){
			bRes = new CStorageLowSpace().getConfig(device, config, result);//硬盘空间不足配置
		}
		
		
		return bRes;
	}

	public boolean AV_QueryTalkFormat(AV_HANDLE handle,	AV_IN_TalkFormat audioFomats, AV_OUT_TalkFormat result) {
		boolean bRes = false;
		// result is required here, unlike the other getters, because formats are appended to its
		// list.
		if (handle == null || audioFomats == null || result == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		AudioFormatRequest request = new AudioFormatRequest();
		COperate op = new COperate(OpType.REQ_SI_AUDIO_TALK_FORMAT);
		op.setSendPDU(request);
		op.setRecvPDU(new AudioFormatResponse());
		// The wait time is taken from the SDK's network parameters. A negative return means the
		// operation failed or timed out.
		int iRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		if (iRet >= 0) {
			AudioFormatResponse response = (AudioFormatResponse) op.getRecvPDU();
			// Only the first m_audioFormatCount entries are valid. The list is appended to and not
			// cleared, so reusing one result object across calls adds duplicates.
			for(int i=0; i<response.m_audioFormatCount; i++){
				result.lstAudioFormat.add(response.m_audioFormat[i]);
			}
		}
		bRes = iRet >= 0;
		return bRes;
	}

	public boolean AV_SetDeviceConfig(AV_HANDLE handle, AV_IN_Config config, AV_OUT_Config result) {
		boolean bRes = false;
		// config.type is read before any null check, so config must be non-null. For NORMAL_CFG
		// and SYS_CFG, the handle and value checks are skipped entirely.
		if(config.type != E_ConfigType.NORMAL_CFG && config.type != E_ConfigType.SYS_CFG){//普通配置和系统配置不做参数检查
			if (handle == null || config == null || config.type == null || config.value == null) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return bRes;
			} 
		}
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		IConfig iConfig = getConfigObj(config.type);
		if(iConfig != null){
			bRes = iConfig.setConfig(device, config, result);
		}
		return bRes;
	}
	

	
	public boolean AV_SetNewDeviceConfig(AV_HANDLE handle, AV_IN_NewConfig config, AV_OUT_NewConfig result){
		boolean bRes = false;
		// Setting requires a buffer to send, in addition to the name checks used when reading.
		if (handle == null || config == null || config.strCfgName == null || config.setBuffer == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
		
		bRes = new CNewConfig().setNewConfig(device, config, result);
		
		return bRes;
	}
	
	public boolean AV_SetNewDeviceConfigEx(AV_HANDLE handle, AV_IN_NewConfigEx config, AV_OUT_NewConfigEx result){
		boolean bRes = false;
		if (handle == null || config == null || config.strCfgName == null || config.setBuffer == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRes;
		} 
		
		CDevice device = (CDevice) handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRes;
		}
	
		// Most branches also require setBuffer to be the entity class that matches the name. A
		// mismatch, such as name "DDNS" with a Record buffer, falls through and returns false with
		// no error code. Encode, FlashLight and the Storage branches do not check the type.
		if("Encode".equals(config.strCfgName)){//编码配置
			bRes = new CEncodeConfig().setConfig(device, config, result);
		}
		else if("DDNS".equals(config.strCfgName) && (config.setBuffer instanceof DDNS)){//DDNS配置
			bRes = new CDDNSConfig().setConfig(device, config, result);
		}
		else if("MotionDetect".equals(config.strCfgName) && (config.setBuffer instanceof MotionDetect)){//移动侦测配置
			bRes = new CMotionDetectConfig().setConfig(device, config, result);
		}
		else if("Record".equals(config.strCfgName) && (config.setBuffer instanceof Record)){//录像计划配置
			bRes = new CRecordPlanConfig().setConfig(device, config, result);
		}
		else if("BlindDetect".equals(config.strCfgName) && (config.setBuffer instanceof BlindDetect)){//视频遮挡配置
			bRes = new CBlindDetectConfig().setConfig(device, config, result);
		}
		else if("Alarm".equals(config.strCfgName) && (config.setBuffer instanceof Alarm) ){//报警配置
			bRes = new CAlarmConfig().setConfig(device, config, result);
		}
		else if("FlashLight".equals(config.strCfgName)){//闪光灯配置
			CF6Config f6Config = new CF6Config();
			AV_IN_NewConfig netcfgin = new AV_IN_NewConfig();
			AV_OUT_NewConfig netcfgout = new AV_OUT_NewConfig();
			// The value travels in netcfgin.value under the configManager.getConfig method name.
			// netcfgout is discarded, so result is left untouched for FlashLight.
			netcfgin.strMethod = "configManager.getConfig";
			netcfgin.strCfgName = config.strCfgName;
			netcfgin.nChannelID = config.nChannelID;
			netcfgin.value = config.setBuffer;

			bRes = f6Config.setF6Config(device, netcfgin, netcfgout);
		}
		else if("StorageFailure".equals(config.strCfgName)){//硬盘故障配置
			bRes = new CStorageFailureConfig().setConfig(device, config, result);
		}
		else if("StorageNotExist".equals(config.strCfgName)){//硬盘不存在配置
			bRes = new CStorageNotExist().setConfig(device, config, result);
		}
		else if("StorageLowSpace".equals(config.strCfgName)){//硬盘空间不足配置
			bRes = new CStorageLowSpace().setConfig(device, config, result);
		}
		
		
		return bRes;
	}

	/**
	 * Only the three WLAN method names are handled, each by a new CWLANConfig. Any other name
	 * returns false without an error code.
	 */
	public boolean AV_Transmit(AV_HANDLE handle, AV_IN_Transmit transmit, AV_OUT_Transmit result) {
		boolean bRet = false;
		if (handle == null || transmit == null || null == transmit.methodName) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return bRet;
		} 
		
		CDevice device = (CDevice)handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return bRet;
		}
		
		if(transmit.methodName.equals("WLAN_GET")){
			bRet = new CWLANConfig().getConfig(device, transmit, result);
		} else if(transmit.methodName.equals("WLAN_SET")){
			bRet = new CWLANConfig().setConfig(device, transmit, result);
		} else if(transmit.methodName.equals("WLAN_SEARCH")){
			bRet = new CWLANConfig().search(device, transmit, result);
		}
		
		return bRet;
	}
		
	public boolean SetupSession(CDevice device, int nConnectID, Afk_connect_param_t connectParam) {
		int iPortID = 0;
		if (device == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		// Devices at version 6 or later need a session request answered with FaultCode "OK" before
		// connecting. Older devices just use their own IP and port with the caller's connect id.
		if(device.getDevInfo().protocol_version >= 6){//6.0设备需要先开鉴权
			SessionRequest req = new SessionRequest();
			SessionResponse res = new SessionResponse();
			CSequenceOperate op = new CSequenceOperate();
			op.setSRPDU(req, res);
			op.setSequenceID(req.mSequence);
			// The check here requires exactly 0, unlike the other methods, which accept any
			// non-negative result.
			int iRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
			if(iRet != 0) {//推送操作失败
				return false;
			}
			
			if(!res.mMap.get("FaultCode").equals("OK")){//开鉴权失败
				return false;
			}
			
			connectParam.strSevIp = device.getDevIp();
			
			// Port and ConnectionID are optional in the reply. When present, they must be decimal
			// text, because Integer.parseInt throws on anything else.
			String port = res.mMap.get("Port");
			if(port != null)
				connectParam.nSevPort = Integer.parseInt(port);
			
			// A P2P type of 1 selects proxy client type 2 and a type of 2 selects type 1. Any type
			// other than 0, 1 or 2 leaves iPortID at 0, so the device-given port is kept.
			if(device.getP2PType() == 0){//无转发类型时不建立会话
				return false;
			} else if(device.getP2PType() == 1){//DDNS转发端口大华
				iPortID = getBindPort(device, connectParam, CManager.instance().getProxyClientByType(2));
			} else if(device.getP2PType() == 2){//P2P转发端口
				iPortID = getBindPort(device, connectParam, CManager.instance().getProxyClientByType(1));
			}
			
			// Only a positive port id replaces the service port; -1 from a failed forward keeps
			// it. For example, reply Port "8000" sets nSevPort to 8000, and a forwarded id of 5
			// then replaces it with 5.
			if(iPortID > 0){//开启大华转发成功
				connectParam.nSevPort = iPortID;
			}
			
			// In this branch the nConnectID argument is ignored; the connection id comes only from
			// the reply.
			String connectionID = res.mMap.get("ConnectionID");
			if(connectionID != null)
				connectParam.nConnectID = Integer.parseInt(connectionID);
			
			connectParam.userdata = device;
		} else {
			connectParam.strSevIp = device.getDevIp();
			connectParam.nSevPort = device.getDevPort();
			connectParam.nConnectID = nConnectID;
			connectParam.userdata = device;
		}
		
		return true;
	}

	/**
	 * Returns the channel-name protocol version last stored by the setter, or 0 if it was never
	 * set.
	 */
	public int getChnNameProtolcolVer() {
		return m_ChnNameProtocolVer;
	}

	public void setChnNameProtolcolVer(int chnNameProtolcolVer) {
		this.m_ChnNameProtocolVer = chnNameProtolcolVer;
	}
}
