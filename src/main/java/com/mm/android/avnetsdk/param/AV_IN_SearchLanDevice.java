package com.mm.android.avnetsdk.param;

/** timeout in milliseconds; id is handed back with every found device. */
public class AV_IN_SearchLanDevice {
	public int timeout;
	public int id;
	public SearchLanDeviceListener searchDeviceListener;
}
