package com.mm.android.avnetsdk.param;

/** NORMAL_CFG/SYS_CFG carry a binary config type, subtype and (SYS) channel+1; a set puts its payload in setBuffer. Other types carry value. */
public class AV_IN_Config {
	public E_ConfigType type;
	public int nNormalCfgType;
	public int nNormalCfgSubType;
	public byte nExpandData;
	public Object value;
	public Object setBuffer;
}
