/*
 * Reads and writes a device's recording-plan configuration over one of three wire protocols.
 * getConfig and setConfig ask ConfigUitl which protocol the device uses for the named item, then
 * hand off to a binary, F5 or F6 helper, using binary for any other type. Each F5 or F6 helper
 * tags its request with a new SequenceHelper ID and sends it through CDevice.pushAsSequenceOperate
 * using the configured wait time. Each binary helper goes through the config module's
 * AV_GetDeviceConfig and AV_SetDeviceConfig calls instead. Reads put a Record (or, for F6, the
 * response value) into pOut.retBuffer, and writes take the Record to send from pIn.setBuffer.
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
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.RecordGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.RecordSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.protocolstack.json.RP_GetRecordPlanResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.RP_SetRecordPlanRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.TimeSctionMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Holds no state, so one instance can serve any number of devices and calls.
 */
public class CRecordPlanConfig
{
	/**
	 * Reads one channel's plan through the old config call and returns it as a Record with a
	 * single table. pIn.nChannelID must name one channel here, since the value is only shifted and
	 * cast.
	 */
	private boolean getBinaryConfig(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		int nReqChannel = pIn.nChannelID;
		
		//构造老接口的函数的入参
		AV_IN_Config pInRecordPlan = new AV_IN_Config();
		AV_OUT_Config pOutRecordPlan = new AV_OUT_Config();
		
		pInRecordPlan.type = E_ConfigType.SYS_CFG;
		pInRecordPlan.nNormalCfgType = 125;
		pInRecordPlan.nNormalCfgSubType = 1;
		// Shifts to the old interface's 1-based channel numbering, so channel 0 is sent as 1; the
		// byte cast wraps values above 126, so 127 would go out as -128.
		pInRecordPlan.nExpandData = (byte) (nReqChannel+1);

		//获取录像设置
		boolean ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, pInRecordPlan, pOutRecordPlan);
		if(! ret)
		{
			// Any failure of the old call is reported as a wait timeout, whatever its cause.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		//转换数据结构
		//1.分配内存
		Record recordPlan = new Record();
		recordPlan.tables = new RecordOption[1];
		RecordOption recordtable = new RecordOption();
		
		recordtable.stuTimeSect = new TimeSection[7][6];
		//获取星期表
		CONFIG_WORKSHEET  worksheet= NativeProtocolHelper.getWorkSheet((byte[]) pOutRecordPlan.value);
		// The raw reply bytes are parsed into a worksheet, which is then turned into a grid of 7
		// rows of 6 time sections.
		TimeSection[][] timesections = TimeSctionMangerParaser.binaryToTimeSection(worksheet);

		for(int i = 0 ;i < 7;i++)
		{
			for(int j = 0 ;j< 6;j++)
			{
				// Each of the 42 sections is passed through serializeRecordTypeToBinary before the
				// grid is handed back.
				timesections[i][j].serializeRecordTypeToBinary();
			}
		}
		// The parsed grid replaces the array allocated above.
		recordtable.stuTimeSect = timesections;
		recordPlan.tables[0] = recordtable;
		
		pOut.retBuffer = recordPlan;
		return true;
	}
	
	/**
	 * Reads the plan over F5; a channel of -1 means every channel, which costs one request per
	 * channel and builds a Record whose tables line up with channel numbers.
	 */
	private boolean getF5Config(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		boolean bRet = false;
		int nReqChannel = pIn.nChannelID;
		int nChannelCount = 0;
	
		//获取款解协议对象
		NewConfigGetRequest request = new NewConfigGetRequest();
	
		//获取Response对象
		RP_GetRecordPlanResponseF5 response = new RP_GetRecordPlanResponseF5();
		
		//如果取所有回路的话
		
		if(nReqChannel == -1)
		{
			//取总的回路数
			nChannelCount = dev.getDevInfo().channelcount;
			
			//new时间段数组
			Record recordPlan = new Record();
			recordPlan.tables = new RecordOption[nChannelCount];
			for(int i = 0 ; i < nChannelCount; i++)
			{
				//从序列号生成管理器中取一个序列号
				int nSequence = SequenceHelper.getNextID();
				//设置请求对象
				request.m_cfgName = pIn.strCfgName;
				request.m_nChannel = i;
				request.m_nSequence = nSequence;
				int nError = dev.pushAsSequenceOperate(request,response,nSequence,CManager.instance().getNetWorkParam().nWaitTime);
				if(nError != 0)
				{
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
				// Only codes 1 to 4 end the call; any other nonzero code falls past the switch and
				// the table is still copied.
				if(response.mRetCode != 0)
				{
					switch(response.mRetCode)
					{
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
				
				// Only the first table of each single-channel reply is kept, stored at that
				// channel's index.
				recordPlan.tables[i] = response.record.tables[0];
			}
			
			pOut.retBuffer = recordPlan;
			
		}
		else
		{
			//设置一些和序列号有关的变量
			int nSequence = SequenceHelper.getNextID();
			
			request.m_cfgName = pIn.strCfgName;
			request.m_nChannel = nReqChannel;
			request.m_nSequence = nSequence;
			//开始发送命令
			int nError = dev.pushAsSequenceOperate(request, response,nSequence, CManager.instance().getNetWorkParam().nWaitTime);
			if(nError != 0)
			{
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if(response.mRetCode != 0)
			{
					switch(response.mRetCode)
					{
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
			//返回结果
			pOut.retBuffer = response.record;
		}
		bRet = true;
		return bRet;
	}
	
	/**
	 * Reads the plan over F6; the request carries the item name, the channel and the device
	 * session ID.
	 */
	private boolean getF6Config(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		boolean bRet = false;
		
		//1.构造request对象，并设置相关参数
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		RecordGetConfigResponse response = new RecordGetConfigResponse();
		
		
		//1.1设置request数据
		int nSequence = SequenceHelper.getNextID();
		request.mMethodName = pIn.strCfgName;
		request.mChannelID = pIn.nChannelID;
		
		request.m_nSequenceID = nSequence;
		request.m_session = dev.getDevInfo().sessionId;
		//2.发送命令
		int nRet = dev.pushAsSequenceOperate(request, response,nSequence, CManager.instance().getNetWorkParam().nWaitTime);
		if(nRet != 0)
		{
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		//3.对返回结果进行处理
		if(!response.bOK)
		{
			switch(response.nRetCode)
			{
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
		
		// A reply that is OK but reports no result still returns false, and no last error is set
		// in that case.
		if(response.bRetResult)
		{
			bRet = true;
			pOut.retBuffer = response.value;
		}
		else
		{
			bRet = false;
		}
		return bRet;
	}
	
	//设置录像老协议
	private boolean setBinaryConfig(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		int nReqChannel = pIn.nChannelID;
		
		//1.构造老接口调用的入参
		AV_IN_Config pInRecordPlan = new AV_IN_Config();
		AV_OUT_Config pOutRecordPlan = new AV_OUT_Config();
		
		pInRecordPlan.type = E_ConfigType.SYS_CFG;
		pInRecordPlan.nNormalCfgType = 125;						//老协议中的命令字
		pInRecordPlan.nNormalCfgSubType = 1;
		pInRecordPlan.nExpandData = (byte) (nReqChannel+1);			//老接口中回路从1开始

		//2.调用老接口，获取旧配置
		boolean ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(dev, pInRecordPlan,pOutRecordPlan);
		if(!ret)
		{
			//设置错误号
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		
		byte[] worksheet = (byte[])pOutRecordPlan.value;
		
		
		//调用老格式
		AV_IN_Config pInSetRecordPlan = new AV_IN_Config();
		AV_OUT_Config pOutSetRecordPlan = new AV_OUT_Config();
		
		
		pInSetRecordPlan.type = E_ConfigType.SYS_CFG;
		pInSetRecordPlan.nNormalCfgType = 125;						//老协议中的命令字
		pInSetRecordPlan.nNormalCfgSubType = 1;
		pInSetRecordPlan.nExpandData = (byte) (nReqChannel+1);	
		
		// setBuffer points at the same array as worksheet, so whatever setWorkSheet writes into
		// that array is what gets sent.
		pInSetRecordPlan.setBuffer = worksheet;
		
		CONFIG_WORKSHEET conf = new CONFIG_WORKSHEET();
		
		// Only tables[0] of the caller's Record is used, and every one of its 7 by 6 sections must
		// be non-null.
		Record recordPlan = (Record) pIn.setBuffer;
		for(int i = 0; i < 7;i++)
		{
			for(int j=0; j< 6;j++)
			{
				// Each section's record type goes through deserializeRecordTypeToBinary before the
				// grid is encoded.
				recordPlan.tables[0].stuTimeSect[i][j].deserializeRecordTypeToBinary();
			}
		}
		
		conf = TimeSctionMangerParaser.timeSectionToBinary(recordPlan.tables[0].stuTimeSect,0);
		//获取星期表
		TIMESECTION[] timesections = new TIMESECTION[7*6];
		for(int i =0; i < 7;i++)
		{
			for(int j = 0;j < 6;j++)
			{
				timesections[i*6 + j] = conf.tsSchedule[i].timesection[j];
			}
		}
		
		NativeProtocolHelper.setWorkSheet(worksheet, conf, timesections);
	
		//设置配置
		ret =  CManager.instance().getConfigMdl().AV_SetDeviceConfig(dev, pInSetRecordPlan,pOutSetRecordPlan);
		// The result of the set call is returned as it is, and no last error is set here on
		// failure.
		return ret;
		
	}
	
	/**
	 * Writes one channel's plan over F5, sending the caller's Record wrapped in an F5 set request.
	 */
	private boolean setF5Config(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		int nReqChannel = pIn.nChannelID;
		
		Record recordPlan = (Record) pIn.setBuffer;
		//1 构造yema命令
		RP_SetRecordPlanRequestF5 request = new RP_SetRecordPlanRequestF5(recordPlan);
		F5CommonResponse response = new F5CommonResponse();
		
		// F5 writes have no all-channels form, so -1 returns false at once without contacting the
		// device or setting an error.
		if(nReqChannel == -1)
		{
			return false;
		}
		
		//发送命令
		int nSequence = SequenceHelper.getNextID();
		
		request.m_strCfgName = pIn.strCfgName;
		request.m_nChannel = nReqChannel;
		request.m_nSequence = nSequence;
		
		int nError = dev.pushAsSequenceOperate(request, response, nSequence, CManager.instance().getNetWorkParam().nWaitTime);
		if(nError != 0)
		{
			// A send failure on this path is reported as AV_Illegal_Param.
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		if(!response.bOK)
		{
			// Codes outside 1 to 4 fall past the switch, so the write counts as done.
			switch(response.nRetCode)
			{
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
		
		return true;
	}
	
	//设置用款解
	public boolean setF6Config(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		boolean bRet = true;
		//2.构造request对象，并设置相关参数
		F6ConfigSetRequest request = new RecordSetConfigRequest((Record)pIn.setBuffer);
		F6CommonResponse response = new F6CommonResponse();
		
		//2.1设置兑现信息
		int nSequence = SequenceHelper.getNextID();
		request.mMethodName = pIn.strCfgName;
		request.mChannelID = pIn.nChannelID;
		request.m_nSequenceID = nSequence;
		request.m_session = dev.getDevInfo().sessionId;
		//3.发送命令
		int nRet = dev.pushAsSequenceOperate(request, response,nSequence, CManager.instance().getNetWorkParam().nWaitTime);
		if(nRet != 0)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		//4.处理返回结果
		if(!response.bOK)
		{
			switch(response.nRetCode)
			{
			// A reply flagged not OK but with code 0 is still taken as success.
			case 0:
				bRet = true;
				break;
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
				bRet = false;
				CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
				return false;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Picks the protocol for the configManager.getConfig method and this item name; if none is
	 * known it returns false without setting a last error.
	 */
	public boolean getConfig(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		//解析项目名字
		String strCfgName = pIn.strCfgName;
		
		//解析用户信息拿到协议类型
		Afk_dvrdevice_info.ProtocolType nProtocolType = ConfigUitl.getConfigMemberVersionType(dev,"configManager.getConfig", strCfgName);
				
		//先取得协议类型
		if(nProtocolType == null)
		{
			return false;
		}
				
		boolean bRet = false;
		switch(nProtocolType)
		{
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
	
	/**
	 * Same dispatch as getConfig, but the protocol is looked up for configManager.setConfig, which
	 * may differ from the read side.
	 */
	public boolean setConfig(CDevice dev,AV_IN_NewConfigEx pIn,AV_OUT_NewConfigEx pOut)
	{
		String strCfgName = pIn.strCfgName;
		
		//拿到协议类型
		Afk_dvrdevice_info.ProtocolType nProtocolType = ConfigUitl.getConfigMemberVersionType(dev,"configManager.setConfig", strCfgName);
		
		//先取得协议类型
		if(nProtocolType == null)
		{
			return false;
		}
		
		boolean bRet = false;
		switch(nProtocolType)
		{
		case f5:
			bRet = setF5Config(dev, pIn, pOut);
			break;
		case f6:
			bRet = setF6Config(dev, pIn, pOut);
			break;
		case binary:
			bRet = setBinaryConfig(dev, pIn, pOut);
			break;
		default:
			bRet = setBinaryConfig(dev, pIn, pOut);
			break;
		}
		return bRet;
	}
}
