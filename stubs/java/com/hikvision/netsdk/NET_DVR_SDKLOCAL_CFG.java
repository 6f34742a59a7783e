// Stand-in for the device SDK's local-settings structure (the SDK itself can't be had here): the
// settings a caller hands HCNetSDK.NET_DVR_SetSDKLocalConfig, kept as given.
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
	public byte byEnableAbilityParse;
	public byte byRes3;
	public int nRes1;
	public int nRes2;
}
