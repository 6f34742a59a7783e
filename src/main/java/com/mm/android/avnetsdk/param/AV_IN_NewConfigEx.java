package com.mm.android.avnetsdk.param;

/** nChannelID -1 means every channel. */
public class AV_IN_NewConfigEx {
	public String strCfgName;
	public int nChannelID = -1;
	public Object setBuffer;
}
