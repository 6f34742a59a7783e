/*
 * Decides which protocol a device uses for a given command or config name, and caches the results
 * on the device's info object. getVersionType first resolves the device generation through
 * getDeviceVersion. A V3 device gets f6 when the command appears in the cached system.listMethod
 * result; any other case falls back to getV2CmdType, which queries the function list and picks f5
 * or binary. The method list and config member names are fetched once and kept as key sets in
 * mMethodMap and mConfigMemberNames, where null means not fetched yet. Failures are reported
 * through CManager's last-error value.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;

import java.util.HashMap;
import java.util.List;

public class ConfigUitl {
	/**
	 * Asks the config module for the member names of strCfgName on channel -1 and stores them as
	 * keys with null values in a new mConfigMemberNames map; callers here pass "" for the full
	 * list. A null list returns false and leaves the cached map as it was.
	 */
	private static boolean getConfigMemberNames(CDevice device, String strCfgName)
	{
		AV_IN_NewConfig inConfig = new AV_IN_NewConfig();
		inConfig.strCfgName = strCfgName;
		inConfig.nChannelID = -1;
		
		AV_OUT_NewConfig outConfig = new AV_OUT_NewConfig();
		boolean bResult = CManager.instance().getConfigMdl().AV_GetMethodNames(device, inConfig, outConfig);
		@SuppressWarnings("unchecked")
		List<String> list  = (List<String>)outConfig.value;
		
		if(list != null)
		{
			device.getDevInfo().mConfigMemberNames = new HashMap<String, String>();
			for(String strTemp : list)
			{
				device.getDevInfo().mConfigMemberNames.put(strTemp, null);
			}
		}
		else
		{
			bResult = false;
		}		
		
		return bResult;
	}
	
	/**
	 * Maps a null from getVersionType (generation unknown, or the no-permission shortcut) to
	 * ProtocolType.error. When the command resolves to f6, the config name decides the result: on
	 * a V3 device whose member names hold "Encode", strCfgName "Encode" gives f6, while an
	 * unlisted name goes to getV2CmdType and gives f5 or binary.
	 */
	public static ProtocolType getConfigMemberVersionType(CDevice device, String strMethod, String strCfgName)
	{
		ProtocolType clientType = getVersionType(device, strMethod);
		if(clientType == null)
		{
			return ProtocolType.error;
		}
		
		if(clientType == ProtocolType.f6)
		{
			clientType = getV3CmdTypeByConfigName(device, "configManager.getConfig", strCfgName);
		}
		
		return clientType;
	}
	
	/**
	 * Returns the cached generation, or otherwise queries the device function list and caches V3
	 * or V2. A failed query or an unsuccessful reply sets the last error and returns null without
	 * caching, so the next call queries again. A reply whose PROTOCOLFRAMEWORK is not V3_1 caches
	 * V2 and also sets AV_Unsupport_Error.
	 */
	private static DeviceVersion getDeviceVersion(CDevice device)
	{
		DeviceVersion retVersion = null;
		if(device.getDevInfo().mVersion != null)
		{
			retVersion = device.getDevInfo().mVersion; 
		}
		else
		{
			AV_IN_SysInfo inSysInfo = new AV_IN_SysInfo();
			AV_OUT_SysInfo outSysInfo = new AV_OUT_SysInfo();
			
			inSysInfo.nType = SysInfoRequest.TYPE_DEVICE_FUN_LIST;
			inSysInfo.value = "deviceFun";
			
			if(!CManager.instance().getSysInfoMdl().getSystemInfo(device, inSysInfo, outSysInfo))
			{
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			}
	    	else
	    	{
	    		if(!outSysInfo.success)
	    		{
		    		CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
	    		}
	    		else
	    		{
		    		HashMap<String,String> hashMapTemp = (HashMap<String,String>)outSysInfo.val;
		    		
		    		// only devices reporting the V3_1 protocol framework are treated as V3
		    		if(hashMapTemp.containsKey("PROTOCOLFRAMEWORK") && hashMapTemp.get("PROTOCOLFRAMEWORK").equals("V3_1"))
		    		{
		    			device.getDevInfo().mVersion = DeviceVersion.V3;
		    			retVersion = DeviceVersion.V3;
		    		}
		    		else
		    		{
		    			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
		    			device.getDevInfo().mVersion = DeviceVersion.V2;
		    			retVersion = DeviceVersion.V2;
		    		}
	    		}
	    	}
		}
		
		return retVersion;
	}
	
	/**
	 * Fetches system.listMethod and keeps the method names as keys of a new mMethodMap. A failed
	 * call returns false before the map is touched, and a null list also returns false.
	 */
	private static boolean getSystemMethodList(CDevice device)
	{
		AV_IN_SystemInfo inConfig = new AV_IN_SystemInfo();
		inConfig.strCfgName = "system.listMethod";
		
		AV_OUT_SysInfo outConfig = new AV_OUT_SysInfo();
		boolean bResult = CManager.instance().getSysInfoMdl().AV_GetSystemInfo(device, inConfig, outConfig);
		if(!bResult)
		{
			return false;
		}
		@SuppressWarnings("unchecked")
		List<String> list  = (List<String>)outConfig.val;
		
		if(list != null)
		{
			device.getDevInfo().mMethodMap = new HashMap<String, String>();
			for(String strTemp : list)
			{
				device.getDevInfo().mMethodMap.put(strTemp, null);
			}
		}
		else
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * strMethod is not read; the result depends only on the function-list query. If the last error
	 * is already AV_NO_PERMISSION, this returns null without querying. A successful query whose
	 * value is true gives f5, while false, a failed query or an unsuccessful reply gives binary.
	 * The choice is also stored in config_vresion when device info exists.
	 */
	public static ProtocolType getV2CmdType(CDevice device, String strMethod)
	{
		ProtocolType retType = ProtocolType.error;
		if(CManager.instance().getLastError() == AVNetSDK.AV_NO_PERMISSION)
    	{
			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			return null;
    	}
		
        AV_IN_SysInfo inSysInfo = new AV_IN_SysInfo();
        AV_OUT_SysInfo outSysInfo = new AV_OUT_SysInfo();
        inSysInfo.nType = SysInfoRequest.TYPE_DEVICE_FUN_LIST;
        if(CManager.instance().getSysInfoMdl().getSystemInfo(device, inSysInfo, outSysInfo) && outSysInfo.success)
        {
        	if((Boolean)outSysInfo.val)
        	{
        		if(device.getDevInfo() != null)
        		{
        			device.getDevInfo().config_vresion = ProtocolType.f5;
        		}
                retType = ProtocolType.f5;
        	}
        	else
        	{
        		if(device.getDevInfo() != null)
        		{
        			device.getDevInfo().config_vresion = ProtocolType.binary;
        		}
                retType = ProtocolType.binary;
        	}
        }
        else
        {
        	if(device.getDevInfo() != null)
    		{
    			device.getDevInfo().config_vresion = ProtocolType.binary;
    		}
            retType = ProtocolType.binary;
        } 

        return retType;
	}
	
	/**
	 * Loads the method list on first use and returns error if that load fails. For
	 * encode.getConfigCaps the method must also be listed and backed by an "Encode" config member,
	 * with member names loaded if still null. Any command that does not qualify is passed to
	 * getV2CmdType.
	 */
	public static ProtocolType getV3CmdType(CDevice device, String strMethod)
	{
	    ProtocolType clientType = ProtocolType.error;
	    if(device.getDevInfo().mMethodMap == null && !getSystemMethodList(device))
	    {
	    	return clientType;
	    }
	    
	    if(strMethod.equals("encode.getConfigCaps"))
		{
			// encode.getConfigCaps counts as f6 only if the method is listed and "Encode" is among
			// the config member names, fetched here if not yet cached.
			if(device.getDevInfo().mMethodMap.containsKey(strMethod) && (device.getDevInfo().mConfigMemberNames != null || getConfigMemberNames(device, ""))
					&& (device.getDevInfo().mConfigMemberNames.containsKey("Encode")))
			{
				clientType = ProtocolType.f6;
			}
			else
			{
				clientType = getV2CmdType(device, strMethod);
			}
		}
		else
		{
			if(device.getDevInfo().mMethodMap.containsKey(strMethod))
			{
				clientType = ProtocolType.f6;
			}
			else
			{
				clientType = getV2CmdType(device, strMethod);
			}
		}
	    
	    return clientType;
	}
	
	/**
	 * Same scheme as getV3CmdType but keyed on the config name; strMethod is only passed on to the
	 * V2 fallback.
	 */
	public static ProtocolType getV3CmdTypeByConfigName(CDevice device, String strMethod, String strcfgName)
	{
		ProtocolType clientType = ProtocolType.error;
	    if(device.getDevInfo().mConfigMemberNames == null && !getConfigMemberNames(device, ""))
	    {
	    	return clientType;
	    }
	    
	    if(device.getDevInfo().mConfigMemberNames.containsKey(strcfgName))
		{
			clientType = ProtocolType.f6;
		}
		else
		{
			clientType = getV2CmdType(device, strMethod);
		}
	    
	    return clientType;
	}
	
	/**
	 * Returns null when getDeviceVersion could not determine a generation; otherwise each of the
	 * two enum values selects its own resolver.
	 */
	public static ProtocolType getVersionType(CDevice device, String strCommand)
	{
		ProtocolType clientType = null;
		DeviceVersion deviceVersion = getDeviceVersion(device);

		if(deviceVersion != null)
		{
			switch(deviceVersion)
			{
			case V2:
				clientType = getV2CmdType(device, strCommand);
				break;
			case V3:
				clientType = getV3CmdType(device, strCommand);				
			}
		}
		
		return clientType;
	}
	
	/**
	 * Device generation, cached on the device info as mVersion by getDeviceVersion.
	 */
	public enum DeviceVersion {
		V2,
		V3;
	}
}
