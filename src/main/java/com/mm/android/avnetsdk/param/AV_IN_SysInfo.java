package com.mm.android.avnetsdk.param;

/** nType is the device info type (1 attributes, 4 video property, 8 device type, 25 record ability, ...). */
public class AV_IN_SysInfo {
	public int nType;
	public Object value;
}
