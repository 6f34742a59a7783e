/*
 * Holds the properties one device reports and that the client keeps about it: type string, channel
 * and alarm counts, capability masks, config maps, login session bytes and random strings. It has
 * no behaviour of its own. Other code fills and reads the public fields directly, so what each
 * value means depends on the code that writes it.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.ConfigUitl;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;

import java.util.HashMap;

public class Afk_dvrdevice_info{
	
	public enum ProtocolType{
		binary,f5,f6,error
	}

	/** Keys of CDevice.getInfo/setInfo. */
	public enum afk_device_info_type{
		dit_recordprotocol_type
	}
	
	public String szDevType;
	public int type;
	public int protocol_version;
	public int version;
	public int alarminputcount;
	public int alarmoutputcount;
	public boolean ispreview;
	public boolean ispal;
	public boolean istalk;
	public boolean istrans;
	public int channelcount;
	public int enctype;
	public int	IsQuickConfig;	 		/* 是否是快速配置 */
	public boolean mBCloud = false;				/* 是否云报警设备 */
	/**
	 * The capability counts and masks from here down start at -1, and the arrays and maps start at
	 * null, instead of Java's default zero. Readers must allow for these starting values until
	 * something assigns the fields.
	 */
	public int StreamCap  = -1;
	public int ImageSizeMask = -1;
	public int EncodeModeMask = -1;
	public int[] ImageSizeMask_Assi = null;
	public int MaxEncodePower  =  -1;
	public int MaxSupportChannel = -1;
	public int AnalogChnNum;
	public int mbEncodeCap = -1;
	public ClassPrevideoCapture[] mPreCapture = null;
	public HashMap	mExtraMap = null;
	public HashMap	mMainMap = null;

	public ProtocolType	config_vresion = null;
	public HashMap	mMethodMap = null;			/* 方法列表 */
	public HashMap	mConfigMemberNames = null;
	public ConfigUitl.DeviceVersion mVersion =null;
	
	public byte[] sessionId ;
	public String strRandom;
	public String strBackRandom;
	public String strMac;
	public boolean bAutoRegister; 		/* 是否是自动注册 */
}
