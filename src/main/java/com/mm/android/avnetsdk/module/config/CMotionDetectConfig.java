/*
 * Reads and writes a device's motion-detection configuration over one of three protocol formats,
 * chosen per device and config name. getConfig and setConfig ask ConfigUitl for the protocol type
 * and dispatch to a binary, F5 or F6 handler; a null type fails at once, and any type without its
 * own case falls back to binary. The binary handlers move two raw blobs, settings and worksheet,
 * through the config module and convert them to and from a MotionDetect via the parser and native
 * helper. The F5 and F6 handlers send sequenced requests through the device. A channel ID of -1
 * means all channels, and every failure returns false, mostly after recording an error code in
 * CManager.
 */
package com.mm.android.avnetsdk.module.config;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.MotionDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.MotionDetectSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;
import com.mm.android.avnetsdk.protocolstack.json.MD_GetMotionDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.MD_SetMotionDetectRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.MotionDetectManagerParser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CMotionDetectConfig {
	/**
	 * Fetches the settings blob and then the worksheet blob for the requested channel, and merges
	 * them into one MotionDetect. Both fetches must succeed before any parsing starts; either
	 * failure records AV_NET_WAIT_TIMEOUT.
	 */
	private boolean getBinaryConfig(CDevice device,
			AV_IN_NewConfigEx inparam, AV_OUT_NewConfigEx outparam) {
		
	      AV_IN_Config inpara = new AV_IN_Config();
	      AV_OUT_Config outpara = new AV_OUT_Config();
	      inpara.type = E_ConfigType.SYS_CFG;
	      // motion detect settings
	      inpara.nNormalCfgType = 124;
	      inpara.nNormalCfgSubType = 4;
	      
	      // The channel is shifted by one before the byte cast, so -1 (all channels) is sent as 0
	      // and channel 0 as 1; the same encoding is used by every binary request in this class.
	      inpara.nExpandData = (byte) (inparam.nChannelID + 1); 
	      
	      boolean ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, inpara, outpara);
	      
	      if (!ret) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
	      }
	      
	      AV_IN_Config in_worksheet = new AV_IN_Config();
	      AV_OUT_Config out_worksheet = new AV_OUT_Config();
	      in_worksheet.type = E_ConfigType.SYS_CFG;
	      // motion detect worksheet
	      in_worksheet.nNormalCfgType = 125;
	      in_worksheet.nNormalCfgSubType = 4;
	      
	      in_worksheet.nExpandData = (byte) (inparam.nChannelID + 1); 
	      
	      boolean ret_worksheet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device,
	    		  in_worksheet, out_worksheet);
	      
	      if (!ret_worksheet) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
	      }
	      
	      Log.d("test", "get size: " + ((byte[])outpara.value).length);
	      
	      MotionDetect md = new MotionDetect();
	      byte[] bresult = (byte[])outpara.value;
	      
	      // The settings blob is decoded into per-channel event records, sized by the device's
	      // channel count and the blob's actual length.
	      CONFIG_MOTIONDETECT[] events = NativeProtocolHelper
			.getMotionEvent(bresult,device.getDevInfo().channelcount,bresult.length);

	      byte[] bworksheet = (byte[])out_worksheet.value;
	      CONFIG_WORKSHEET worksheet = NativeProtocolHelper.getWorkSheet(bworksheet);
	     
	      // The parser pairs the event records with the worksheet schedule to build one table per
	      // channel.
	      md = MotionDetectManagerParser.binaryToMotionDetect(events,worksheet,device.getDevInfo().channelcount);
	      
		  // A single channel request narrows the result to a one-element array; an out-of-range ID
		  // is clamped to the last table, e.g. 4 tables and channel 9 yields tables[3].
		  if(inparam.nChannelID != -1)
		  {
			  int channel = inparam.nChannelID;
			  if(inparam.nChannelID >= md.tables.length)
			  {
				  channel = md.tables.length-1;
			  }
			  
			  md.tables = new MotionDetectOption[]{md.tables[channel]};
		  }
	      
		  outparam.retBuffer = md;
		  
		  return true;
	}
	
	/**
	 * Reads over the F5 protocol. For -1 it sends one request per channel, 0 to channelcount-1,
	 * reusing the same request and response objects, and assembles the replies into one
	 * MotionDetect; otherwise it sends a single request and returns the reply's object as is.
	 */
	private boolean getF5Config(CDevice device,
			AV_IN_NewConfigEx inparam, AV_OUT_NewConfigEx outparam) {
		final NewConfigGetRequest getCfg = new NewConfigGetRequest();
		final MD_GetMotionDetectResponseF5 response = new MD_GetMotionDetectResponseF5();
		if (-1 == inparam.nChannelID) {
			int channel = device.getDevInfo().channelcount;
			MotionDetect md = new MotionDetect();
			md.tables = new MotionDetectOption[channel];
			
			for (int chno = 0; chno < channel; ++chno) {
				// Each request gets a fresh sequence ID, which is also passed to
				// pushAsSequenceOperate together with the configured network wait time.
				int seq = SequenceHelper.getNextID();
				getCfg.m_cfgName = inparam.strCfgName;
				getCfg.m_nChannel = chno;
				getCfg.m_nSequence = seq;

				int rc = device.pushAsSequenceOperate(getCfg, response, seq,CManager.instance().getNetWorkParam().nWaitTime);
				if (0 != rc) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}

				// Return codes 1 to 4 map to specific SDK errors and abort; any other nonzero code
				// is not treated as a failure here.
				if (0 != response.mRetCode) {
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
					}
				}
				
				// Only the first table of each per-channel reply is kept. md is stored in outparam
				// only after the loop, so a failure part way leaves outparam unchanged.
				md.tables[chno] = response.mMotionDetect.tables[0];
			}
			outparam.retBuffer = md;
			
		} else {
			int seq = SequenceHelper.getNextID();
			getCfg.m_cfgName = inparam.strCfgName;
			getCfg.m_nChannel = inparam.nChannelID;
			getCfg.m_nSequence = seq;

			int rc = device.pushAsSequenceOperate(getCfg, response, seq,
					CManager.instance().getNetWorkParam().nWaitTime);
			if (0 != rc) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			if (0 != response.mRetCode) {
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
				}
			}
			
			outparam.retBuffer = response.mMotionDetect;
		}
		return true;
	}
	
	/**
	 * Reads over the F6 protocol with a single request carrying the device session ID. Checks run
	 * in order: transport result, then bOK with its code mapped (unlisted codes become
	 * AV_Error_Unknow), then bRetResult, which fails without setting an error.
	 */
	private boolean getF6Config(CDevice dev, AV_IN_NewConfigEx inParam,
			AV_OUT_NewConfigEx outParam) {
		final F6ConfigGetRequest request = new F6ConfigGetRequest();
		final MotionDetectGetConfigResponse response = new MotionDetectGetConfigResponse();

		int sequence = SequenceHelper.getNextID();
		request.mMethodName = inParam.strCfgName;
		request.mChannelID = inParam.nChannelID;
		request.m_nSequenceID = sequence;
		request.m_session = dev.getDevInfo().sessionId;

		int rc = dev.pushAsSequenceOperate(request, response, sequence,
				CManager.instance().getNetWorkParam().nWaitTime);
		if (rc != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else if (!response.bOK) {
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
				CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
				return false;
			}
		} else if (!response.bRetResult) {
			return false;
		}

		// On success the response's parsed value is handed to the caller unchanged.
		outParam.retBuffer = response.value;
		return true;
	}
	
	/**
	 * Writes over the binary protocol as read-modify-write: it fetches the current settings and
	 * worksheet blobs, patches them in place from the caller's MotionDetect, and writes both back.
	 * The setBuffer must hold a MotionDetect.
	 */
	private boolean setBinaryConfig(CDevice device,
			AV_IN_NewConfigEx inparam, AV_OUT_NewConfigEx outparam) {
	      AV_IN_Config inpara = new AV_IN_Config();
	      AV_OUT_Config outpara = new AV_OUT_Config();
	      inpara.type = E_ConfigType.SYS_CFG;
	      // motion detect settings
	      inpara.nNormalCfgType = 124;
	      inpara.nNormalCfgSubType = 4;
	      
	      inpara.nExpandData = (byte) (inparam.nChannelID + 1); 
	      
	      boolean ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, inpara, outpara);
		
	      if (!ret) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
	      }
	      
	      AV_IN_Config in_worksheet = new AV_IN_Config();
	      AV_OUT_Config out_worksheet = new AV_OUT_Config();
	      in_worksheet.type = E_ConfigType.SYS_CFG;
	      // motion detect worksheet
	      in_worksheet.nNormalCfgType = 125;
	      in_worksheet.nNormalCfgSubType = 4;
	      
	      in_worksheet.nExpandData = (byte) (inparam.nChannelID + 1); 
	      
	      boolean ret_worksheet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(
	    		  device, in_worksheet, out_worksheet);
	      
	      if (!ret_worksheet) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
	      }
	      
	      byte[] bresult = (byte[])outpara.value;
	      // The write requests repeat the read requests' type, subtype and channel byte, so each
	      // blob goes back to the config it came from.
	      AV_IN_Config inPutPara = new AV_IN_Config();
	      AV_OUT_Config outPutPr = new AV_OUT_Config();
	      inPutPara.type = E_ConfigType.SYS_CFG;
	      inPutPara.nNormalCfgType = 124;
	      inPutPara.nNormalCfgSubType = 4;
	      
	      inPutPara.nExpandData = (byte) (inparam.nChannelID + 1); 
	      
	      byte[] bworksheet = (byte[])out_worksheet.value;
	      
	      AV_IN_Config inPutPara_worksheet = new AV_IN_Config();
	      AV_OUT_Config outPutPr_worksheet = new AV_OUT_Config();
	      inPutPara_worksheet.type = E_ConfigType.SYS_CFG;
	      inPutPara_worksheet.nNormalCfgType = 125;
	      inPutPara_worksheet.nNormalCfgSubType = 4;
	      
	      inPutPara_worksheet.nExpandData = (byte) (inparam.nChannelID + 1);
	      
	      // The worksheet starts empty and is filled by motionDetectToBinary from the caller's
	      // object; the fetched worksheet blob serves only as the buffer it is written into.
	      CONFIG_WORKSHEET worksheet = new CONFIG_WORKSHEET();
	      CONFIG_MOTIONDETECT[] events = null;
	      
	      // For -1 all channels' events come from the caller. For a single channel the current
	      // events are decoded and only that slot is replaced with the first converted record,
	      // clamped like the getter, e.g. channel 9 with 4 events replaces events[3].
	      if(inparam.nChannelID == -1)
	      {
	    	  events = MotionDetectManagerParser.motionDetectToBinary((MotionDetect)inparam.setBuffer, worksheet, device.getDevInfo().channelcount);
	      }
	      else
	      {
	    	  events = NativeProtocolHelper
			.getMotionEvent(bresult,device.getDevInfo().channelcount,bresult.length);
	    	  
	    	  CONFIG_MOTIONDETECT[] cur = MotionDetectManagerParser.
	    			  motionDetectToBinary((MotionDetect)inparam.setBuffer, worksheet, device.getDevInfo().channelcount);
		      int channel = inparam.nChannelID;
				  if(inparam.nChannelID >= events.length)
				  {
					  channel = events.length-1;
				  }
				  events[channel] = cur[0];
	      }
	      
	      // The events are written back into the fetched settings bytes, so this same array
	      // becomes the payload of the settings write.
	      NativeProtocolHelper.setMotionEvent(bresult,events,device.getDevInfo().channelcount,bresult.length);
		  
		  inPutPara.setBuffer = bresult;
	      
	      // 7 days x 6 time sections
	      TIMESECTION[] sections = new TIMESECTION[42];
	      // The 7 by 6 schedule is flattened day by day: day j, section k lands at j*6+k, e.g. day
	      // 2, section 3 at index 15.
	      for (int j = 0; j < 7; ++j) 
	      {
			for (int k = 0; k < 6; ++k) 
			{
				sections[j * 6 + k] = worksheet.tsSchedule[j].timesection[k];
			}
		  }

	      NativeProtocolHelper.setWorkSheet(bworksheet, worksheet, sections);
	      inPutPara_worksheet.setBuffer = bworksheet;
	      
	      // Settings are written before the worksheet. If the settings write fails, the worksheet
	      // is not sent and a timeout error is recorded; the worksheet write's own result is
	      // returned directly.
	      if (!CManager.instance().getConfigMdl()
	    		  .AV_SetDeviceConfig(device, inPutPara, outPutPr)) {
	    	  CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
	    	  return false;
	      }
	     
	      return CManager.instance().getConfigMdl().AV_SetDeviceConfig(device,
		    		  inPutPara_worksheet, outPutPr_worksheet);
	}
	
	/**
	 * Writes over the F5 protocol from a MotionDetect in setBuffer. For -1 the table count must
	 * equal the device channel count, and one request is sent per table index; otherwise one
	 * request is sent for the given channel.
	 */
	private boolean setF5Config(CDevice dev, AV_IN_NewConfigEx inParam,
			AV_OUT_NewConfigEx outParam) {
		final MotionDetect config = ((MotionDetect) inParam.setBuffer);
		if (-1 == inParam.nChannelID) {
			int cnt = config.tables.length;
			if (cnt != dev.getDevInfo().channelcount) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
			for (int i = 0; i < cnt; ++i) {
				SequenceHelper.getNextID();
				final MD_SetMotionDetectRequestF5 request = new MD_SetMotionDetectRequestF5(
						config.tables[i], dev.getDevInfo().channelcount,
						dev.getDevInfo().alarmoutputcount, i);

				final F5CommonResponse response = new F5CommonResponse();
				int seq = request.m_nSequence = SequenceHelper.getNextID();
				request.m_nChannel = i;
				request.m_strCfgName = inParam.strCfgName;
				int rc = dev.pushAsSequenceOperate(request, response, seq,
						CManager.instance().getNetWorkParam().nWaitTime);
				// A transport failure in this method is reported as AV_Illegal_Param, not as the
				// timeout the getters use.
				if (rc != 0) {
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				}

				// The loop stops at the first rejected channel; requests already sent for lower
				// channels are not undone here.
				if (!response.bOK) {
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
					}
				}
			}
		} else {
			MotionDetectOption option = new MotionDetectOption();
			int cnt = config.tables.length;
			// A single table is sent for any channel; a full array picks tables[nChannelID], e.g.
			// 8 tables on an 8-channel device and channel 5 sends tables[5]; any other count, such
			// as 3 on 8 channels, fails with AV_Illegal_Param.
			if (1 == cnt) {
				option = config.tables[0];
			} else if (cnt == dev.getDevInfo().channelcount) {
				option = config.tables[inParam.nChannelID];
			} else {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}

			SequenceHelper.getNextID();
			final MD_SetMotionDetectRequestF5 request = new MD_SetMotionDetectRequestF5(
					option, dev.getDevInfo().channelcount,
					dev.getDevInfo().alarmoutputcount, inParam.nChannelID);

			final F5CommonResponse response = new F5CommonResponse();
			int seq = request.m_nSequence = SequenceHelper.getNextID();
			request.m_nChannel = inParam.nChannelID;
			request.m_strCfgName = inParam.strCfgName;
			int rc = dev.pushAsSequenceOperate(request, response, seq, 
					CManager.instance().getNetWorkParam().nWaitTime);
			if (rc != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}

			if (!response.bOK) {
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
				}
			}
		}

		return true;
	}
	
	/**
	 * Chooses the reader by the protocol type ConfigUitl reports for the getConfig method and this
	 * config name; a null type returns false without setting an error here.
	 */
	public boolean getConfig(CDevice dev, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		Afk_dvrdevice_info.ProtocolType versionType = ConfigUitl.getConfigMemberVersionType(
				dev, "configManager.getConfig", inParam.strCfgName);
		if (versionType == null) {
			return false;
		}

		switch (versionType) {
		case binary:
			return getBinaryConfig(dev, inParam, outParam);
		case f5:
			return getF5Config(dev, inParam, outParam);
		case f6:
			return getF6Config(dev, inParam, outParam);
		default:
			return getBinaryConfig(dev, inParam, outParam); 
		}
	}
	
	/**
	 * Chooses the writer by the protocol type ConfigUitl reports for the setConfig method and this
	 * config name, with the same null and default handling as getConfig.
	 */
	public boolean setConfig(CDevice dev, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		Afk_dvrdevice_info.ProtocolType versionType = ConfigUitl.getConfigMemberVersionType(
				dev, "configManager.setConfig", inParam.strCfgName);
		
		if (versionType == null) {
			return false;
		}

		switch (versionType) {
		case binary:
			return setBinaryConfig(dev, inParam, outParam);
		case f5:
			return setF5Config(dev, inParam, outParam);
		case f6:
			return setF6Config(dev, inParam, outParam);
		default:
			return setBinaryConfig(dev, inParam, outParam);
		}
	}
	
	/**
	 * Writes over the F6 protocol with one request that wraps the caller's MotionDetect and
	 * carries the session ID. When bOK is false, a return code of 0 still counts as success; codes
	 * 1 to 4 map to specific errors and any other code to AV_Error_Unknow.
	 */
	public boolean setF6Config(CDevice dev, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		final F6ConfigSetRequest request = new MotionDetectSetConfigRequest((MotionDetect)inParam.setBuffer);
		final F6CommonResponse response = new F6CommonResponse();
		
		int sequence = SequenceHelper.getNextID();
		request.mMethodName = inParam.strCfgName;
		request.mChannelID = inParam.nChannelID;
		request.m_nSequenceID = sequence;
		request.m_session = dev.getDevInfo().sessionId;
		
		int rc = dev.pushAsSequenceOperate(request, response, sequence,
				CManager.instance().getNetWorkParam().nWaitTime);
		if (rc != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		if (!response.bOK) {
			switch (response.nRetCode) {
			case 0:
				return true;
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
		}
		
		return true;
	}
}
