/*
 * Reads and writes a device's alarm configuration over one of three protocols: binary, f5 or f6.
 * ConfigUitl.getConfigMemberVersionType chooses the protocol per config name. getConfig and
 * setConfig are the public entry points, and each passes the call to a private routine for that
 * protocol, falling back to the binary routine for any other type. The binary path fetches two raw
 * system-config blobs and converts them through NativeProtocolHelper and AlarmMangerParaser; a set
 * writes both blobs back. The f5 and f6 paths send sequenced requests through
 * CDevice.pushAsSequenceOperate and wait up to the configured nWaitTime, and most failures return
 * false after storing an error code via CManager.setLastError.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.AlarmGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.AlarmSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.AM_SetAlarmRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.AlarmMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CAlarmConfig{
	
	
	/**
	 * Builds an Alarm from two binary reads, both addressed by nChannelID + 1, so -1 (all
	 * channels) becomes 0 and channel 3 becomes 4. Both reads must succeed, and either failure is
	 * recorded as a wait timeout. AlarmMangerParaser.binaryToAlarm then merges the parsed alarm
	 * records and worksheet into one table per channel.
	 */
	private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		
        AV_IN_Config alarmConfigIn = new AV_IN_Config();
        AV_OUT_Config alarmConfigOut = new AV_OUT_Config();
        alarmConfigIn.type = E_ConfigType.SYS_CFG;
        alarmConfigIn.nNormalCfgType = 0x7C;
        alarmConfigIn.nNormalCfgSubType = 1;
        alarmConfigIn.nExpandData = (byte) (param.nChannelID + 1);
        if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, alarmConfigIn, alarmConfigOut)) {
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return false;
		}

        AV_IN_Config workSheetIn = new AV_IN_Config();
        AV_OUT_Config workSheetOut = new AV_OUT_Config();
        workSheetIn.type = E_ConfigType.SYS_CFG;
        workSheetIn.nNormalCfgType = 0x7D;
        workSheetIn.nNormalCfgSubType = 2;
        workSheetIn.nExpandData = (byte) (param.nChannelID + 1);
        if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, workSheetIn, workSheetOut)) {
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return false;
		}
        
        Alarm alarmBuffer = new Alarm();
        byte[] alarmConfigBuffer = (byte[]) alarmConfigOut.value;       
        // The alarm blob is split into per-channel CONFIG_ALARM records using the device's
        // reported channel count and the full buffer length, while the worksheet blob is parsed as
        // one schedule.
        CONFIG_ALARM[] configAlarm = NativeProtocolHelper.getAlarmEvent(alarmConfigBuffer, device.getDevInfo().channelcount, alarmConfigBuffer.length);
        byte[] worksheetBuff = (byte[]) workSheetOut.value;
        CONFIG_WORKSHEET work = NativeProtocolHelper.getWorkSheet(worksheetBuff);       
        alarmBuffer =  AlarmMangerParaser.binaryToAlarm(configAlarm, work, device.getDevInfo().channelcount);
        
        // a single channel was requested: keep only its entry
        if(param.nChannelID != -1)
        {
        	int numChannel = param.nChannelID;
        	// An out-of-range channel is clamped to the last table instead of failing: with 4
        	// tables, nChannelID 6 selects index 3.
        	if(numChannel >= alarmBuffer.tables.length)
        	{
        		numChannel = alarmBuffer.tables.length - 1;
        	}
        	AlarmOption tempAlarmOption = alarmBuffer.tables[numChannel];
        	// Replacing tables with a one-element array means a single-channel result is always
        	// read at index 0.
        	alarmBuffer.tables = new AlarmOption[1];
        	alarmBuffer.tables[0] = tempAlarmOption;
        }
        ret.retBuffer = alarmBuffer;	
        
        return true;        
	}
	
	/**
	 * Sends one F6 get request tagged with a fresh sequence ID and the device session. It then
	 * blocks in pushAsSequenceOperate until the matching response arrives or nWaitTime passes; a
	 * non-zero push result is treated as a timeout.
	 */
	private boolean getF6Config(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		AlarmGetConfigResponse response = new AlarmGetConfigResponse();
		int nRequestID = SequenceHelper.getNextID();
		request.mMethodName = param.strCfgName;
		request.mChannelID = param.nChannelID;
		request.m_nSequenceID = nRequestID;
		request.m_session = device.getDevInfo().sessionId;
		int nResult = device.pushAsSequenceOperate(request, response, nRequestID, CManager.instance().getNetWorkParam().nWaitTime);
		if(nResult != 0){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		// bOK false means the device rejected the call; return codes 1 to 4 map to specific SDK
		// errors and any other code to AV_Error_Unknow.
		if(!response.bOK){
			switch (response.nRetCode) {
			case 1:
				CManager.instance().setLastError(AVNetSDK.AV_Error);
				break;

			case 2:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				break;
				
			case 3:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				break;
				
			case 4:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				break;
			default:
				CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
				break;
			}
			
			return false;
		}
		
		// The parsed value is handed back only when the device also reports a positive result;
		// otherwise false is returned with no error code set here.
		if(response.bRetResult){
			ret.retBuffer = response.value;
			return true;
		}

		
		return false;
	}
	
	/**
	 * For all channels (nChannelID -1), sends one request per channel in order and collects each
	 * reply, so a 4-channel device costs 4 round trips and any failure aborts the whole read. A
	 * single channel needs one request, and the response's Alarm is returned unchanged.
	 */
	private boolean getF5Config(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		NewConfigGetRequest request = new NewConfigGetRequest();
		AM_GetAlarmResponseF5 response = new AM_GetAlarmResponseF5();
		int nResult = 0;
		int nRequestID = 0;
		
		if(param.nChannelID == -1){
			int nChannelCount = device.getDevInfo().channelcount;
			Alarm alarm = new Alarm();
			alarm.tables = new AlarmOption[nChannelCount];
			
			for (int i = 0; i < nChannelCount; i++) {
				// The same request and response objects are reused on every pass, but each pass
				// takes a fresh sequence ID so the reply can be matched to its request.
				nRequestID = SequenceHelper.getNextID();
				request.m_cfgName = param.strCfgName;
				request.m_nChannel = i;
				request.m_nSequence = nRequestID;
				
				nResult = device.pushAsSequenceOperate(request, response, nRequestID, CManager.instance().getNetWorkParam().nWaitTime);
				if(nResult != 0){
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
				
				// Codes 1 to 4 abort with a mapped error. Any other non-zero code falls through,
				// and the response is still read as if it had succeeded.
				if(response.mRetCode != 0){
					
					switch (response.mRetCode) {
					case 1:
						CManager.instance().setLastError(AVNetSDK.AV_Error);
						return false;

					case 2:
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
						
					case 3:
						CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
						
					case 4:
						CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
						return false;
					default:
						break;
					}
				}
				
				// Only the first entry of each reply is kept, because each request names one
				// channel; it is stored at that channel's index i.
				AlarmOption[] tmpValue = response.alarm.tables;
				alarm.tables[i] = tmpValue[0];
			}
			
			ret.retBuffer = alarm;
		}else{
			nRequestID = SequenceHelper.getNextID();
			request.m_cfgName = param.strCfgName;
			request.m_nChannel = param.nChannelID;
			request.m_nSequence = nRequestID;
			nResult = device.pushAsSequenceOperate(request, response, nRequestID, CManager.instance().getNetWorkParam().nWaitTime);
			if(nResult != 0){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			
			if(response.mRetCode != 0){
				
				switch (response.mRetCode) {
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					return false;

				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
					
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
					
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return false;
				default:
					break;
				}
			}
			
			ret.retBuffer = response.alarm;
		}
		return true;
	}

    /**
     * Picks the protocol for this config name under configManager.getConfig; a null type ends the
     * call with false, and unrecognised types use the binary path.
     */
    public boolean getConfig(CDevice device, AV_IN_NewConfigEx param, AV_OUT_NewConfigEx ret) {
    	ProtocolType type = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", param.strCfgName);
    	if(type == null){
    		return false;
    	}
    	switch (type) {
		case binary:
			return getBinaryConfig(device, param, ret);
		case f5:
			return getF5Config(device, param, ret);
		case f6:
			return getF6Config(device, param, ret);
		default:	
			return getBinaryConfig(device, param, ret);
		}
    }
    
    /**
     * Performs a read-modify-write: the current alarm and worksheet blobs are read first, so the
     * set sends complete buffers in which only the converted fields change. The set requests use
     * the same type, subtype and nChannelID + 1 addressing as the reads.
     */
    private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		
        AV_IN_Config alarmConfigIn = new AV_IN_Config();
        AV_OUT_Config alarmConfigOut = new AV_OUT_Config();
        alarmConfigIn.type = E_ConfigType.SYS_CFG;
        alarmConfigIn.nNormalCfgType = 0x7C;
        alarmConfigIn.nNormalCfgSubType = 1;
        alarmConfigIn.nExpandData = (byte) (param.nChannelID + 1);
        if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, alarmConfigIn, alarmConfigOut)) {
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return false;
		}

        AV_IN_Config workSheetIn = new AV_IN_Config();
        AV_OUT_Config workSheetOut = new AV_OUT_Config();
        workSheetIn.type = E_ConfigType.SYS_CFG;
        workSheetIn.nNormalCfgType = 0x7D;
        workSheetIn.nNormalCfgSubType = 2;
        workSheetIn.nExpandData = (byte) (param.nChannelID + 1);
        if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, workSheetIn, workSheetOut)) {
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return false;
		}
        
        byte[] alarmConfigBuffer = (byte[]) alarmConfigOut.value;       
        byte[] workSheetBuffer = (byte[]) workSheetOut.value;
        
        AV_IN_Config alarmSetIn = new AV_IN_Config();
        AV_OUT_Config alarmSetOut = new AV_OUT_Config();
        alarmSetIn.type = E_ConfigType.SYS_CFG;
        alarmSetIn.nNormalCfgType = 0x7C;
        alarmSetIn.nNormalCfgSubType = 1;
        alarmSetIn.nExpandData = (byte) (param.nChannelID + 1);
        
        AV_IN_Config sheetSetIn = new AV_IN_Config();
        AV_OUT_Config sheetSetOut = new AV_OUT_Config();
        sheetSetIn.type = E_ConfigType.SYS_CFG;
        sheetSetIn.nNormalCfgType = 0x7D;
        sheetSetIn.nNormalCfgSubType = 2;
        sheetSetIn.nExpandData = (byte) (param.nChannelID + 1);
        
        // This empty worksheet goes to alarmToBinary along with the caller's Alarm, and its
        // tsSchedule is read below to build the worksheet write.
        CONFIG_WORKSHEET sheet = new CONFIG_WORKSHEET();
        CONFIG_ALARM[] alarmBinary ;
        // For all channels, the converted records replace the blob contents wholesale. For one
        // channel, the existing records are parsed and only the target slot is overwritten with
        // the first converted record, so other channels keep the values just read. An out-of-range
        // channel lands in the last slot.
        if(param.nChannelID == -1){
        	alarmBinary = AlarmMangerParaser.alarmToBinary((Alarm) param.setBuffer, sheet, device.getDevInfo().channelcount);
        }else{
        	CONFIG_ALARM[] bufferAlarm  = NativeProtocolHelper.getAlarmEvent(alarmConfigBuffer, device.getDevInfo().channelcount, alarmConfigBuffer.length);
        	alarmBinary = AlarmMangerParaser.alarmToBinary((Alarm) param.setBuffer, sheet, device.getDevInfo().channelcount);
        	bufferAlarm[(param.nChannelID < bufferAlarm.length ) ? param.nChannelID : (bufferAlarm.length - 1)] = alarmBinary[0];
        	alarmBinary = bufferAlarm;
        }
        // Writes the chosen records back into the raw alarm buffer in place, and that buffer
        // becomes the set payload.
        NativeProtocolHelper.setAlarmEvent(alarmConfigBuffer, alarmBinary, device.getDevInfo().channelcount, alarmConfigBuffer.length) ;
        
        alarmSetIn.setBuffer = alarmConfigBuffer;
        // flatten the 7 days x 6 sections schedule
        TIMESECTION[] workSheetParm = new TIMESECTION[42];
        // Day i, section j goes to index i*6 + j, so day 2, section 3 lands at 15 and the last
        // slot is 6*6 + 5 = 41.
        for(int i = 0; i < 7; ++i) {
        	for (int j = 0; j < 6; ++j) {
        		workSheetParm[i*6 + j] = sheet.tsSchedule[i].timesection[j];
			}
        }
        NativeProtocolHelper.setWorkSheet(workSheetBuffer, sheet, workSheetParm);
        sheetSetIn.setBuffer = workSheetBuffer;
        // The alarm blob is written before the worksheet, and if that write fails the worksheet is
        // not sent. The worksheet write's result is returned directly, with no error code set on
        // failure.
        if (!CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, alarmSetIn, alarmSetOut)) {
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return false;
		}
        
        return CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, sheetSetIn, sheetSetOut);
	}
	
	/**
	 * Wraps the caller's Alarm in an AlarmSetConfigRequest and sends it with a fresh sequence ID
	 * and the session. On a single-channel device the channel is forced to -1, so a request for
	 * any channel addresses the whole device.
	 */
	public boolean setF6Config(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		F6ConfigSetRequest request = new AlarmSetConfigRequest((Alarm)param.setBuffer);
		F6CommonResponse response = new F6CommonResponse();
		int nRequestID = SequenceHelper.getNextID();
		request.mMethodName = param.strCfgName;
		request.mChannelID = param.nChannelID;
		if(device.getDevInfo().channelcount == 1){
			request.mChannelID = -1;
		}
		request.m_nSequenceID = nRequestID;
		request.m_session = device.getDevInfo().sessionId;
		int nResult = device.pushAsSequenceOperate(request, response, nRequestID, CManager.instance().getNetWorkParam().nWaitTime);
		if(nResult != 0){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		// A not-OK response with return code 0 still counts as success. Codes 1 to 4 map to
		// specific errors and any other code to AV_Error_Unknow.
		if(!response.bOK){
			switch (response.nRetCode) {
				case 0:
					return true;
				
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					break;
	
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					break;
					
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
					
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					break;
			}
			
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Builds the F5 set request from the caller's Alarm together with the device's channel count
	 * and alarm-output count.
	 */
	private boolean setF5Config(CDevice device, AV_IN_NewConfigEx param,AV_OUT_NewConfigEx ret){
		Alarm alarm = (Alarm)param.setBuffer;
		int nChannelCount = device.getDevInfo().channelcount;
		int nAlarmOutQuantity = device.getDevInfo().alarmoutputcount;
		AM_SetAlarmRequestF5 request = new AM_SetAlarmRequestF5(alarm, nChannelCount, nAlarmOutQuantity);
		F5CommonResponse response = new F5CommonResponse();
		int nResult = 0;
		
		// setting all channels at once is not supported here
		if(param.nChannelID == -1){
			// Returns false without storing an error code.
			return false;
		}else{
			int nRequestID = SequenceHelper.getNextID();
			request.m_strCfgName = param.strCfgName;
			request.m_nChannel = param.nChannelID;
			request.m_nSequence = nRequestID;
			nResult = device.pushAsSequenceOperate(request, response, nRequestID, CManager.instance().getNetWorkParam().nWaitTime);
			if(nResult != 0){
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
			
			// As in getF5Config, a rejection whose code falls outside 1 to 4 is not treated as a
			// failure, and the method returns true.
			if(!response.bOK){
				switch (response.nRetCode) {
					case 1:
						CManager.instance().setLastError(AVNetSDK.AV_Error);
						return false;
		
					case 2:
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
						
					case 3:
						CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
						
					case 4:
						CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
						return false;
					default:
						break;
				}
			}
		}
		
		return true;
	}
    
    /**
     * Works like getConfig, but the protocol is looked up separately under
     * configManager.setConfig; a null type returns false and unrecognised types use the binary
     * path.
     */
    public boolean setConfig(CDevice device, AV_IN_NewConfigEx param, AV_OUT_NewConfigEx ret) {
    	ProtocolType type = ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", param.strCfgName);
    	if(type == null){
    		return false;
    	}
    	switch (type) {
		case binary:
			return setBinaryConfig(device, param, ret);
		case f5:
			return setF5Config(device, param, ret);
		case f6:
			return setF6Config(device, param, ret);
		default:	
			return setBinaryConfig(device, param, ret);
		}
    }

}
