// Stand-in for the device SDK's device-info structure (the SDK itself can't be had here): what a
// login reports of the device, filled by HCNetSDK.NET_DVR_Login_V30.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
	/** Number of the first channel. */
	public byte byStartChan;
	/** Number of channels. */
	public byte byChanNum;
}
