/*
 * Reads and writes the per-channel video encode settings of a device and works out the bit-rate,
 * frame-rate, compression and resolution ranges each channel may use. The public getConfig,
 * setConfig and getConfigCaps ask ConfigUitl which protocol the device speaks for the call:
 * binary, f5 or f6. They then hand off to a private handler for that protocol. Results go back in
 * the caller's out object, as retBuffer or Capabilities, and failures are recorded through
 * CManager.setLastError. The capability path caches device-wide values in the shared
 * Afk_dvrdevice_info, and calcDSPEncodeCap reads those cached values, so they must be filled in
 * before it runs. Each device exchange is paired with its reply by a fresh ID from SequenceHelper.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import com.mm.android.avnetsdk.protocolstack.json.CM_ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigEncodeResponse;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsRequest;
import com.mm.android.avnetsdk.protocolstack.json.EM_GetConfigCapsResponse;
import com.mm.android.avnetsdk.protocolstack.json.EncodeManagerParser;
import com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own. The only state its methods change is the device's info object and
 * the caller's in and out parameter objects.
 */
public class CEncodeConfig {
	/**
	 * Fetches the whole binary encode block (normal config type 127, sub-type 0) and decodes it
	 * into Encode objects. A channel ID of -1 returns every channel; any other ID returns a
	 * one-element list. A failed fetch sets AV_NET_WAIT_TIMEOUT. A decode exception returns false
	 * without setting an error.
	 */
	private boolean getBinaryConfig(CDevice dev,AV_IN_NewConfigEx pInNewCfgEx,AV_OUT_NewConfigEx pOutNewCfgEx) {
		
		AV_IN_Config aIn_config = new AV_IN_Config();
		AV_OUT_Config aOut_config = new AV_OUT_Config();
		aIn_config.type = E_ConfigType.NORMAL_CFG;
		aIn_config.nNormalCfgType = 127;
		aIn_config.nNormalCfgSubType = 0;
		
		if(!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev,aIn_config , aOut_config)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		try{
			int bPAL = dev.getDevInfo().ispal ? 0 : 1;
			// getAssiOption cuts the block, starting at offset 0, into one option per channel in
			// channelcount. With 4 channels, IDs 0 to 3 are accepted and ID 4 is rejected below. A
			// negative ID other than -1 throws on the array access and ends in the catch as false.
			ClassEncodeOption[] options = NativeProtocolHelper.getAssiOption((byte[])aOut_config.value, 0, dev.getDevInfo().channelcount);
		
			List<Encode> result = null;

			if(pInNewCfgEx.nChannelID == -1) {
				result = EncodeManagerParser.binaryToEncodeList(options,bPAL);
			} else{
				if(pInNewCfgEx.nChannelID >= options.length){
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param) ;
					return false;
				}
				
				result = new ArrayList<Encode>(); 
				
				result.add(EncodeManagerParser.binaryToEncode(options[pInNewCfgEx.nChannelID],bPAL));
			}
		
			// retBuffer always holds a List<Encode>, even for a single channel, so callers read
			// index 0 in that case.
			pOutNewCfgEx.retBuffer = result;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Read-modify-write. It fetches the current block first so channels that are not being changed
	 * keep their existing bytes. It then overwrites the chosen channel or channels and sends the
	 * whole block back under the same type and sub-type.
	 */
	private boolean setBinaryConfig(CDevice dev,AV_IN_NewConfigEx pInNewCfgEx,AV_OUT_NewConfigEx pOutNewCfgEx) {
		
		AV_IN_Config aIn_Config = new AV_IN_Config();
		AV_OUT_Config aOut_Config = new AV_OUT_Config();
		
		aIn_Config.type = E_ConfigType.NORMAL_CFG;
		aIn_Config.nNormalCfgType = 127;
		aIn_Config.nNormalCfgSubType = 0;
		if(!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, aIn_Config, aOut_Config)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		byte[] block = (byte[]) aOut_Config.value;

		ClassEncodeOption[] options = NativeProtocolHelper.getAssiOption(block, 0 ,dev.getDevInfo().channelcount);
		
		List<Encode> encodes = ( List<Encode>)pInNewCfgEx.setBuffer;
		// For -1, encodes must hold at least as many entries as the blob has channels. Each one
		// replaces its channel in place.
		if(pInNewCfgEx.nChannelID == -1) {
			for(int ch=0; ch<options.length; ch++) {
				options[ch] = EncodeManagerParser.encodeToBinary(encodes.get(ch));
				// setAssiOption writes channel ch back into block, so block is what actually
				// carries the change to the device.
				NativeProtocolHelper.setAssiOption(block, options,ch);
			}
		} else {
			if(pInNewCfgEx.nChannelID >= options.length) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
			// The single-channel path indexes encodes by the channel ID, not by 0. Writing channel
			// 2 reads encodes.get(2), so the list must hold at least nChannelID + 1 entries.
			options[pInNewCfgEx.nChannelID] = EncodeManagerParser.encodeToBinary(encodes.get(pInNewCfgEx.nChannelID));
			NativeProtocolHelper.setAssiOption(block, options, pInNewCfgEx.nChannelID);
		}
		
		AV_IN_Config aIn_Config_Set = new AV_IN_Config();
		AV_OUT_Config aOut_Config_Set = new AV_OUT_Config();
		aIn_Config_Set.type = E_ConfigType.NORMAL_CFG;
		aIn_Config_Set.nNormalCfgType = 127;
		aIn_Config_Set.nNormalCfgSubType = 0;
		aIn_Config_Set.setBuffer = block;
		// A failed send returns false without recording a last error in this method.
		if( CManager.instance().getConfigMdl().AV_SetDeviceConfig(dev,aIn_Config_Set,aOut_Config_Set)==false){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Issues one f5 get request per channel. For -1 it loops over every channel in channelcount,
	 * reusing the same request and response objects and overwriting the channel and sequence
	 * fields each time.
	 */
	private boolean getF5Config(CDevice dev,AV_IN_NewConfigEx pInNewCfgEx,AV_OUT_NewConfigEx pOutNewCfgEx) {
		boolean bNvr  = dev.getDevInfo().szDevType.contains("NVR");
		
		NewConfigGetRequest request = new NewConfigGetRequest();
		NewConfigGetResponse response = new NewConfigGetResponse();
		List<Encode> result = new ArrayList<Encode>();
		
		if(pInNewCfgEx.nChannelID == -1) {
				
			int nChannel = dev.getDevInfo().channelcount;
			for( int i = 0; i < nChannel; ++i) {
				int sequenceid = SequenceHelper.getNextID();
				request.m_cfgName = pInNewCfgEx.strCfgName;
				request.m_nChannel = i;
				request.m_nSequence = sequenceid;
				
				if(0 != dev.pushAsSequenceOperate(request,response,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
				
				// Return codes 1 to 4 map to SDK errors. Any other nonzero code falls through to
				// default, and that channel's mEncode is still added.
				if(response.mRetCode != 0) {
					switch (response.mRetCode) {
						case 1:
							// On a device whose type contains "NVR", code 1 for a channel adds
							// null and moves on. This keeps list index equal to channel number, so
							// a failure on channel 1 of 3 yields [enc0, null, enc2].
							if(bNvr) {
								result.add(null);
								continue;
							}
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
				result.add(response.mEncode);
			}
			// The all-channel path returns here. The single-channel path falls through to the
			// shared assignment at the end.
			pOutNewCfgEx.retBuffer = result;
			return true;
		} else
		{
			int sequenceid = SequenceHelper.getNextID();
			request.m_cfgName = pInNewCfgEx.strCfgName;
			request.m_nChannel = pInNewCfgEx.nChannelID;
			request.m_nSequence = sequenceid;
			
			if(0 != dev.pushAsSequenceOperate(request,response,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			
			// The single-channel path has no NVR exception: code 1 always fails with AV_Error.
			if(response.mRetCode != 0) {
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
			result.add(response.mEncode);
		}
		pOutNewCfgEx.retBuffer = result;
		return true;
	}
	
	/**
	 * For each target channel, fetches that channel's current JSON config, merges the caller's
	 * Encode into it with encodeToF5Json, and sends the merged JSON back. Fields the Encode does
	 * not cover keep the device's values. Two exchanges are made per channel, each with its own
	 * sequence ID.
	 */
	private boolean setF5Config(CDevice dev,AV_IN_NewConfigEx pInNewCfgEx,AV_OUT_NewConfigEx pOutNewCfgEx) {
		
		NewConfigSetRequest request = new NewConfigSetRequest();
		F5CommonResponse response = new F5CommonResponse();
		List<Encode> encodes  = (List<Encode>)pInNewCfgEx.setBuffer;
		// For -1, encodes.size() must equal channelcount exactly, or the call fails with
		// AV_Illegal_Param before anything is sent.
		if(pInNewCfgEx.nChannelID == -1 ) {
			int nCount = encodes.size();
			if(nCount == dev.getDevInfo().channelcount) {
				// Channels are written one at a time, in order. A failure on channel i returns at
				// once, and channels before i stay changed on the device.
				for(int i = 0; i < nCount; ++i) {
					
					NewConfigGetRequest nrequest = new NewConfigGetRequest();
					NewConfigGetResponse nresponse = new NewConfigGetResponse();
					int sequenceid = SequenceHelper.getNextID();
					nrequest.m_cfgName = pInNewCfgEx.strCfgName;
					nrequest.m_nChannel = i;
					nrequest.m_nSequence = sequenceid;
					
					if(0 != dev.pushAsSequenceOperate(nrequest,nresponse,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
						CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
						return false;
					}
					
					if(nresponse.mRetCode != 0) {
						switch (nresponse.mRetCode) {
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
					
					try{
						// The fetched buffer is decoded as UTF-8 and parsed as a JSON object. A
						// decode, parse or merge exception lands in the catch below as
						// AV_Illegal_Param.
						String strIn = new String(nresponse.m_buffer,"utf-8");
						JSONObject jsonObject = new JSONObject(strIn);
						EncodeManagerParser.encodeToF5Json(encodes.get(i), jsonObject);
						sequenceid = SequenceHelper.getNextID();
						request.m_nSequence = sequenceid;
						request.m_buffer = jsonObject.toString().getBytes();
						request.m_nChannel = i;
						request.m_strCfgName = pInNewCfgEx.strCfgName;
						
						// A failed exchange on the set request is reported as AV_Illegal_Param,
						// while a failed get above reports AV_NET_WAIT_TIMEOUT.
						if(0 != dev.pushAsSequenceOperate(request,response,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
							CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
							return false;
						}
						// A reply with bOK false and a return code outside 1 to 4 reaches default
						// and is treated as success for this channel.
						if(!response.bOK) {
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
					} catch ( Exception e) {
						e.printStackTrace();
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
					}
				}
			} else {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		} else {
			
			NewConfigGetRequest nrequest = new NewConfigGetRequest();
			NewConfigGetResponse nresponse = new NewConfigGetResponse();
			int sequenceid = SequenceHelper.getNextID();
			
			nrequest.m_cfgName = pInNewCfgEx.strCfgName;
			nrequest.m_nChannel = pInNewCfgEx.nChannelID;
			nrequest.m_nSequence = sequenceid;
			
			if(0 != dev.pushAsSequenceOperate(nrequest,nresponse,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			
			if(nresponse.mRetCode != 0) {
				switch (nresponse.mRetCode) {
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
			
			try{
				sequenceid = SequenceHelper.getNextID();
				request.m_nSequence = sequenceid;
				String strIn = new String(nresponse.m_buffer,"utf-8");
				JSONObject jsonObject = new JSONObject(strIn);
				// Devices whose type contains "NVR" take the Encode at index 0 for any channel.
				// Others index by channel ID, so setting channel 5 on an NVR uses encodes.get(0),
				// while on other devices it needs at least six entries.
				EncodeManagerParser.encodeToF5Json(encodes.get(((dev.getDevInfo().szDevType.contains("NVR"))?0:pInNewCfgEx.nChannelID)), jsonObject);
				request.m_buffer = jsonObject.toString().getBytes();
				request.m_nChannel = pInNewCfgEx.nChannelID;
				request.m_strCfgName = pInNewCfgEx.strCfgName;
				
				if(0 != dev.pushAsSequenceOperate(request,response,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				}
				
				if(!response.bOK) {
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
			} catch ( Exception e) {
				e.printStackTrace();
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
		}
		
		return true;
	
	}

	/**
	 * Asks an f6 device for capabilities, sending the channel, the stream type and the caller's
	 * current encode list. It succeeds only when the return code is 0 and mRetResult is true. Code
	 * 0 with mRetResult false returns false with no error recorded here.
	 */
	private boolean getRemoteConfigCaps(CDevice dev,AV_IN_ConfigCaps pInBuffer, AV_OUT_ConfigCaps pOutBuffer) {
		EM_GetConfigCapsRequest request = new EM_GetConfigCapsRequest();
		EM_GetConfigCapsResponse response = new EM_GetConfigCapsResponse();
		
		int nSequence = request.m_nSequenceID =  SequenceHelper.getNextID();
		request.m_session = dev.getDevInfo().sessionId;
		request.mChannelID = pInBuffer.channelId;
		request.mConfig	= pInBuffer.encodeArray;
		request.mStreamType = pInBuffer.streamType;
		

		if(0 != dev.pushAsSequenceOperate(request,response,nSequence,CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		if(response.mRetCode != 0) {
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
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					return false;
			}
		} else {
			if(response.mRetResult) {
				pOutBuffer.Capabilities = response.mCapabilities;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A single f6 request covers either one channel or, when the ID is passed through as -1,
	 * whatever the device returns. The whole encode list in the reply becomes retBuffer.
	 */
	private boolean getF6Config(CDevice dev, AV_IN_NewConfigEx pInNewCfgEx, AV_OUT_NewConfigEx pOutNewCfgEx){
		CM_GetConfigRequest request = new CM_GetConfigRequest();
		CM_GetConfigEncodeResponse response = new CM_GetConfigEncodeResponse();
		
		int nSequence = SequenceHelper.getNextID();
		request.mMethodName = pInNewCfgEx.strCfgName;
		request.mChannelID = pInNewCfgEx.nChannelID;
		request.m_nSequenceID = nSequence;
		request.m_session = dev.getDevInfo().sessionId;
		if(0 != dev.pushAsSequenceOperate(request,response,nSequence,CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		if(response.mRetCode != 0) {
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
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					return false;	
			}
		} else {
			pOutNewCfgEx.retBuffer = response.mEncodeList;
			return true;
		}
	}
	
	private boolean setF6Config(CDevice dev, AV_IN_NewConfigEx pInNewCfgEx, AV_OUT_NewConfigEx pOutNewCfgEx){
		CM_ConfigSetRequest request = new CM_ConfigSetRequest();
		F6CommonResponse response = new F6CommonResponse();
		
		int nSequence = SequenceHelper.getNextID();
		request.mMethodName = pInNewCfgEx.strCfgName;
		request.mChannelID = pInNewCfgEx.nChannelID;
		// On a single-channel device the request always goes out as channel -1, whatever channel
		// the caller asked for.
		if(dev.getDevInfo().channelcount==1){
			request.mChannelID = -1;
		}
		request.m_nSequenceID = nSequence;
		request.m_session = dev.getDevInfo().sessionId;
		try {
			request.mTable  = EncodeManagerParser.encodeToJSONArray((List<Encode>)pInNewCfgEx.setBuffer);
		}catch (Exception e) {
			e.printStackTrace();
		}
		int nResult = dev.pushAsSequenceOperate(request,response,nSequence,CManager.instance().getNetWorkParam().nWaitTime);
		if(nResult != 0){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		} else if(!response.bOK){
			switch (response.nRetCode) {
				//setting ok
				case 0:
					break;
				case 1:
					CManager.instance().setLastError(AVNetSDK.AV_Error);
					return false;
					
				//user no power	
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return false;
					
				//param error
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
					
				//current state not setting	
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
					
				default:
					CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
					return false;
			}
		}
		
		return true;
	}
		
	/**
	 * Builds one EncodeCapabilities entry, with main and extra stream ranges, for
	 * pInBuffer.channelId. It uses device info cached by the callers and the caller's encode list.
	 * channelId must be a valid index into encodeArray; callers map -1 to 0 before calling.
	 */
	private boolean calcDSPEncodeCap(CDevice dev, AV_IN_ConfigCaps pInBuffer, AV_OUT_ConfigCaps pOutBuffer) {
		Afk_dvrdevice_info devInfo = dev.getDevInfo();
		int bPAL = devInfo.ispal ? 0 : 1;
		String szDevType = devInfo.szDevType;
		
		List<EncodeCapabilities> list = new ArrayList<EncodeCapabilities>();
		EncodeCapabilities result = new EncodeCapabilities();
		List<Encode> encodeArray = pInBuffer.encodeArray;
		
		// Every channel is converted, not just the target, because getMaxFrame receives the whole
		// encodeAll array. An entry that fails to convert stops the whole call.
		ClassEncodeOption[] encodeAll = new ClassEncodeOption[encodeArray.size()];
		for (int i = 0; i < encodeAll.length; i++) {
			encodeAll[i] = EncodeManagerParser.encodeToBinary(encodeArray.get(i));
		}
		
		
		ClassEncodeOption target = encodeAll[pInBuffer.channelId];
		
		// 主码流的编码算法由 FormatType + Profile level
		String mainAlg = LocalConfigCapUtil.getEncodeModeStr(target.mainEncodeMode, encodeArray.get(pInBuffer.channelId).mainFormat[0].VideoProfile);
		// isDVR is false only when the type string contains "IPC". "DHIPC" therefore counts as not
		// a DVR.
		boolean isDVR = true;
		if (szDevType.contains("IPC")) {
			isDVR = false;
		}
		
		
		// 主码流码流范围
		int[] mainBitRate = LocalConfigCapUtil.GetImageBitRate(target.mainImageSize,target.mainFrames,target.mainIFrameInterval , bPAL, mainAlg, isDVR);
		result.mainFormat[0] = new EncodeCapOption();
		result.mainFormat[0].BitRateMin = mainBitRate[0];
		result.mainFormat[0].BitRateMax = mainBitRate[1];
		
	
		// Only these three exact type strings take the special frame-rate path, which uses the
		// pre-capture data and the resolution map. The main and extra calls pass the same sizes
		// and frames and differ only in the stream flag and the map.
		if(szDevType.equals("DH_DVR_N51") || szDevType.equals("DH_DVR_N5") || szDevType.equals("DHIPC")){
			result.mainFormat[0].FPSMax = LocalConfigCapUtil.getSpecialMaxFrame(szDevType,devInfo.channelcount,devInfo.mPreCapture ,bPAL, target.mainImageSize,target.mainFrames,target.ImageSize, false , devInfo.mMainMap );
		}else{
			result.mainFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(devInfo.MaxEncodePower, devInfo.MaxSupportChannel,
					bPAL, devInfo.protocol_version, szDevType, devInfo.mbEncodeCap,
					pInBuffer.channelId,encodeAll, false , devInfo.mPreCapture);
		}
		
		result.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(devInfo.EncodeModeMask);
		result.mainFormat[0].VideoResolutionTypes  = LocalConfigCapUtil.getMainResolutionType(devInfo.ImageSizeMask, szDevType , devInfo.mMainMap);

		// 辅码流
		String subAlg = LocalConfigCapUtil.getEncodeModeStr(target.EncodeMode, encodeArray.get(pInBuffer.channelId).extraFormat[0].VideoProfile);
		// The extra stream uses the option fields without the main prefix: EncodeMode, ImageSize,
		// Frames and IFrameInterval.
		int[] subBitRate = LocalConfigCapUtil.GetImageBitRate(target.ImageSize, target.Frames, target.IFrameInterval , bPAL, subAlg, isDVR);
		result.extraFormat[0] = new EncodeCapOption();
		result.extraFormat[0].BitRateMin = subBitRate[0];
		result.extraFormat[0].BitRateMax = subBitRate[1];

		
		if(szDevType.equals("DH_DVR_N51") || szDevType.equals("DH_DVR_N5") || szDevType.equals("DHIPC")){
			result.extraFormat[0].FPSMax = LocalConfigCapUtil.getSpecialMaxFrame(szDevType,devInfo.channelcount,devInfo.mPreCapture ,bPAL, target.mainImageSize,target.mainFrames,target.ImageSize, true, devInfo.mExtraMap);
		}else{
			result.extraFormat[0].FPSMax = LocalConfigCapUtil.getMaxFrame(devInfo.MaxEncodePower, devInfo.MaxSupportChannel,
					bPAL, devInfo.protocol_version, szDevType, devInfo.mbEncodeCap,
					pInBuffer.channelId,encodeAll, true , devInfo.mPreCapture);
		}
		
		result.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(devInfo.EncodeModeMask);
		// The extra-stream resolution list depends on the main stream's current image size as well
		// as the per-channel mask, so changing the main size can change what the sub stream may
		// offer.
		result.extraFormat[0].VideoResolutionTypes =  LocalConfigCapUtil.getSubResolutionType(devInfo.ImageSizeMask_Assi, target.mainImageSize, devInfo.mbEncodeCap, bPAL , szDevType ,devInfo.mExtraMap);
				
		list.add(result);

		pOutBuffer.Capabilities = list;
		
		return true;
	}
	
	/**
	 * Fills in any device-info field still holding its unfetched marker (-1 or null), then runs
	 * calcDSPEncodeCap. Each value is stored on the device info, so later calls skip that
	 * exchange. Most fetch failures return false with AV_NET_WAIT_TIMEOUT and leave that field
	 * unfetched, so it is tried again next time.
	 */
	private boolean getLocalConfigCaps(CDevice dev,AV_IN_ConfigCaps pInBuffer, AV_OUT_ConfigCaps pOutBuffer){
		// Rewrites the caller's channel ID in place, so after the call the caller sees 0 instead
		// of -1.
		if(pInBuffer.channelId == -1){
			pInBuffer.channelId = 0;
		}
		
		Afk_dvrdevice_info devInfo = dev.getDevInfo();
		String szDevType = devInfo.szDevType;
		
		/** 1，获得主码流编码格式和分辨率能力集 **/
		
		if(devInfo.EncodeModeMask == -1 || devInfo.ImageSizeMask == -1) {
			AV_IN_Config aIn_config = new AV_IN_Config();
			AV_OUT_Config aOut_config = new AV_OUT_Config();
			aIn_config.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility param = new CFG_MediaAbility();
			param.nInfoType = -46; 
			param.nChannelID = 0;
			aIn_config.value = param;
			
			if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev ,aIn_config, aOut_config)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}	

			// The first two 32-bit ints of the reply, at offsets 0 and 4, become the encode-mode
			// and image-size masks.
			byte[] mediaBin = (byte[]) aOut_config.value;
			devInfo.EncodeModeMask = ExtByte.DINT(mediaBin, 0);
			devInfo.ImageSizeMask  = ExtByte.DINT(mediaBin, 4);
		}
		
		if(devInfo.mPreCapture == null) {
			AV_IN_SysInfo sysIn = new AV_IN_SysInfo();
			AV_OUT_SysInfo sysOut = new AV_OUT_SysInfo();
			sysIn.nType = SysInfoRequest.TYPE_FRONT_CAPTURE;
			if (!CManager.instance().getSysInfoMdl().getSystemInfo(dev, sysIn, sysOut)) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			devInfo.mPreCapture = (ClassPrevideoCapture[])sysOut.val;
		}
		
		if(devInfo.mbEncodeCap == -1 ) {
			AV_IN_SysInfo sysIn = new AV_IN_SysInfo();
			AV_OUT_SysInfo sysOut = new AV_OUT_SysInfo();
			sysIn.nType = SysInfoRequest.TYPE_VIDEO_PROPERTY;
			if (!CManager.instance().getSysInfoMdl().getSystemInfo(dev, sysIn, sysOut)) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			devInfo.mbEncodeCap = ((Integer)sysOut.val).intValue();
		}
		
		// Only a null mExtraMap triggers this fetch, which fills both maps. If the fetch fails on
		// a device other than DH_DVR_N51 or DH_DVR_N5, an empty extra map is cached and mMainMap
		// is left unchanged.
		if(devInfo.mExtraMap == null ) {
			
			AV_IN_Config aIn_config = new AV_IN_Config();
			AV_OUT_Config aOut_config = new AV_OUT_Config();
			aIn_config.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility param = new CFG_MediaAbility();
			param.nInfoType = 210;
			param.nChannelID = 256 | 2;
			aIn_config.value = param;
			
			if(!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev ,aIn_config, aOut_config)) {
				if(szDevType.equals("DH_DVR_N51") || szDevType.equals("DH_DVR_N5"))
				{
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}else{
					devInfo.mExtraMap = new HashMap<Integer, Integer>();
				}
			} else {
				try {
					HashMap<Integer, Integer> mExtraMap = new HashMap<Integer, Integer>();
					HashMap<Integer, Integer> mMainMap = new HashMap<Integer, Integer>();
					
					String buffer = new String((byte[]) aOut_config.value,"utf-8");
					// The reply is text split on CRLF. A line containing "ExtraResolution_1" or
					// "MainResolution" is read as name:key&value, so "MainResolution:3&7" puts 3→7
					// into mMainMap. A malformed line throws, and neither map is stored.
					String[] lines = buffer.split("\r\n");
					for(int i = 0; i < lines.length; ++i) {
						
						if(lines[i].indexOf("ExtraResolution_1") != -1) {
							int key	   = Integer.parseInt(lines[i].split(":")[1].split("&")[0]);
							int val	   = Integer.parseInt(lines[i].split(":")[1].split("&")[1]);
							mExtraMap.put(key,val);
						} else if(lines[i].contains("MainResolution")) {
							int key	   = Integer.parseInt(lines[i].split(":")[1].split("&")[0]);
							int val	   = Integer.parseInt(lines[i].split(":")[1].split("&")[1]);
							mMainMap.put(key,val);
						}
					}
					devInfo.mExtraMap = mExtraMap;
					devInfo.mMainMap = mMainMap;
				} catch (Exception e) {
					e.printStackTrace();
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				} 
			}
		}
		
		// 2，获取每个通道的辅码流分辨率能力集
		
		if(devInfo.ImageSizeMask_Assi == null ) {
			AV_IN_Config aIn_config1 = new AV_IN_Config();
			AV_OUT_Config aOut_config1 = new AV_OUT_Config();
			aIn_config1.type = E_ConfigType.MEDIA_CAPABILITY;
			CFG_MediaAbility param1 = new CFG_MediaAbility();
			param1.nInfoType = -46; 
			param1.nChannelID = 1;
			aIn_config1.value = param1;

			if(!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev ,aIn_config1, aOut_config1)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			// Space for 64 ints is handed to getExtStream, which fills per-channel sub-stream
			// resolution masks and returns the count that is stored as StreamCap.
			int[] streamCap = new int[32 * 2];
			byte[] mediaBin = (byte[]) aOut_config1.value;

			// 得到：每个通道辅码流分辨率
			int nStream = NativeProtocolHelper.getExtStream(mediaBin, streamCap);

			//判断是否是无效设备
			boolean hasItem = false;
			// A reply where no entry is above zero is treated as a failed fetch. Nothing is
			// cached, so the next call asks again.
			int length = streamCap.length;
			for (int i = 0; i < length; i++) {
				if (streamCap[i] > 0) {
					hasItem = true;
					break;
				}
			}

			if (!hasItem) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			
			devInfo.StreamCap = nStream;
			devInfo.ImageSizeMask_Assi  = streamCap;
		}
		
		// The DSP capability block (normal config type 16, sub-type 1) supplies the encode power
		// and channel limits that getMaxFrame needs.
		if (devInfo.MaxEncodePower == -1 || devInfo.MaxSupportChannel == -1) {
			AV_IN_Config aIn_config2 = new AV_IN_Config();
			AV_OUT_Config aOut_config2 = new AV_OUT_Config();
			aIn_config2.type = E_ConfigType.NORMAL_CFG;
			aIn_config2.nNormalCfgType = 16;
			aIn_config2.nNormalCfgSubType = 1;

			if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, aIn_config2, aOut_config2)) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			byte[] encodeCap = (byte[]) aOut_config2.value;
			ClassDevDspCap classDevDspCap = NativeProtocolHelper.getDevDspCap(encodeCap, 0);
			devInfo.MaxEncodePower = classDevDspCap.MaxEncodePower;
			devInfo.MaxSupportChannel = classDevDspCap.MaxSupportChannel;
		}

		
		return calcDSPEncodeCap(dev, pInBuffer, pOutBuffer);
	}
	
	/**
	 * Picks the capability source by protocol. Binary devices, and f5 devices whose type lacks
	 * "NVR", compute ranges locally. f5 NVRs read DspEncodeCap from the device. f6 devices ask the
	 * device directly. A null or unmatched type returns false with no error recorded here.
	 */
	public boolean getConfigCaps(CDevice dev,AV_IN_ConfigCaps pInBuffer, AV_OUT_ConfigCaps pOutBuffer) {
		boolean result = false;
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getVersionType(dev, "encode.getConfigCaps");
		if(type == null) {
			return result;
		}
		
		switch (type) {
			case binary:
				result = getLocalConfigCaps(dev, pInBuffer, pOutBuffer);
				break;
			case f5:
				if(!dev.getDevInfo().szDevType.contains("NVR")){
					result = getLocalConfigCaps(dev, pInBuffer, pOutBuffer);
					break;
				} else {
					result = getF5ConfigCaps(dev, pInBuffer, pOutBuffer);
				}
				
				break;
			case f6:
				result = getRemoteConfigCaps(dev, pInBuffer, pOutBuffer);
				break;
			default:
				break;
		}
			
		return result;	
	}

	/**
	 * Fetches the device's "DspEncodeCap" JSON and copies each key that is present into the device
	 * info, overwriting cached values. It then computes ranges with calcDSPEncodeCap. The reply's
	 * return code is not checked here; a missing or unparsable buffer ends in the catch as false.
	 */
	private boolean getF5ConfigCaps(CDevice dev,AV_IN_ConfigCaps pInBuffer, AV_OUT_ConfigCaps pOutBuffer){
		
		NewConfigGetRequest request = new NewConfigGetRequest();
		NewConfigGetResponse response = new NewConfigGetResponse();
		
		int sequenceid = SequenceHelper.getNextID();
		
		request.m_cfgName = "DspEncodeCap";
		request.m_nChannel = pInBuffer.channelId;
		request.m_nSequence = sequenceid;
		
		if(0 != dev.pushAsSequenceOperate(request,response,sequenceid,CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		try {
			String strJson = new String(response.m_buffer,"utf-8");
			JSONObject jsonObject = new JSONObject(strJson).getJSONObject("DspEncodeCap");
			
			int temp = -1;
			
			// A zero EncodeModeMask, ImageSizeMask, MaxEncodePower or MaxSupportChannel aborts
			// with false. The zero has already been stored on the device info by then.
			if(jsonObject.has("EncodeModeMask")) {
				temp = jsonObject.getInt("EncodeModeMask");
				dev.getDevInfo().EncodeModeMask = temp ;
				if( temp == 0 ) return false;
			}
			
			if(jsonObject.has("ImageSizeMask")) {
				temp = jsonObject.getInt("ImageSizeMask");
				dev.getDevInfo().ImageSizeMask = temp ;
				if( temp == 0 ) return false;
			}
			
			if(jsonObject.has("EncodeCap")) {
				temp = jsonObject.getInt("EncodeCap");
				dev.getDevInfo().mbEncodeCap = temp ;
			}
			
			if(jsonObject.has("StreamCap")) {
				temp = jsonObject.getInt("StreamCap");
				dev.getDevInfo().StreamCap = temp ;
			}
			
			// An empty ImageSizeMask_Assi array leaves the previously cached mask untouched. A
			// non-empty one replaces it with an array of exactly that length.
			if(jsonObject.has("ImageSizeMask_Assi")) {
				JSONArray array = jsonObject.getJSONArray("ImageSizeMask_Assi");
				if( array != null ) {
					if(array.length() > 0) {
						dev.getDevInfo().ImageSizeMask_Assi = new int[array.length()];
						for(int i = 0; i < array.length(); ++i) {
							temp = array.getInt(i);
							dev.getDevInfo().ImageSizeMask_Assi[i] = temp;
						}
					}
				}
			}
			
			if(jsonObject.has("MaxEncodePower")) {
				temp = jsonObject.getInt("MaxEncodePower");
				dev.getDevInfo().MaxEncodePower = temp ;
				if( temp == 0 ) return false;
			}
			
			if(jsonObject.has("MaxSupportChannel")) {
				temp = jsonObject.getInt("MaxSupportChannel");
				dev.getDevInfo().MaxSupportChannel = temp ;
				if( temp == 0 ) return false;
			}
			
		} catch ( Exception e) {
			e.printStackTrace();
			return false;
		} 
		
		// On NVRs the caller's channel ID is forced to 0 in place. calcDSPEncodeCap then reads
		// encodeArray[0], so a single-entry list works for any channel.
		if(dev.getDevInfo().szDevType.contains("NVR")) {
			pInBuffer.channelId = 0;
		}
		
		return calcDSPEncodeCap(dev, pInBuffer, pOutBuffer);
	}
	
	/**
	 * The protocol lookup is keyed by the config name as well as the method, so different config
	 * names on one device can use different protocols. A protocol type with no case here falls
	 * back to the binary handler.
	 */
	public boolean setConfig(CDevice dev, AV_IN_NewConfigEx pInNewCfgEx, AV_OUT_NewConfigEx pOutNewCfgEx) {
		
		boolean result = false;
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.
				getConfigMemberVersionType(dev,"configManager.setConfig",pInNewCfgEx.strCfgName);
		
		if(type == null)
			return result;
		
		switch (type) {
			case f6:
				result = setF6Config(dev,pInNewCfgEx,pOutNewCfgEx);
				break;
			case binary:
				result = setBinaryConfig(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
			case f5:
				result = setF5Config(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
			default:
				result = setBinaryConfig(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
		}
		
		return result;
	}
	
	/**
	 * Mirrors setConfig's lookup and dispatch, including the binary fallback for an unmatched
	 * type. A null type returns false with no last error recorded here.
	 */
	public boolean getConfig(CDevice dev, AV_IN_NewConfigEx pInNewCfgEx, AV_OUT_NewConfigEx pOutNewCfgEx) {
		
		boolean result = false;
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.
				getConfigMemberVersionType(dev,"configManager.getConfig",pInNewCfgEx.strCfgName);
		
		if(type == null)
			return result;
		
		switch (type) {
			case f6:
				result = getF6Config(dev,pInNewCfgEx,pOutNewCfgEx);
				break;
			case binary:
				result = getBinaryConfig(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
			case f5:
				result = getF5Config(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
			default:
				result = getBinaryConfig(dev, pInNewCfgEx, pOutNewCfgEx);
				break;
		}
		
		return result;
	}
}
