// Stand-in for the device SDK's zero-channel configuration (the SDK itself can't be had here):
// filled by HCNetSDK.NET_DVR_GetDVRConfig.
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG {
	/** 1 when the device offers a zero channel (all cameras in one picture). */
	public byte byEnable;
}
