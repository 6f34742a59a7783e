/*
 * Login result: an error kind plus device type and name, protocol version, video standard, channel
 * and alarm counts, and preview support.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public AV_Login_ErrorCode emErrorCode;
	public int nDeviceType;
	public int nProtocolVersion;
	public String strDeviceType;
	public int nVideoStandard;
	public int nChannelCount;
	public int nDigitalChnNum;
	public int nAnalogChnNum;
	public int nAlarmInCount;
	public int nAlarmOutCount;
	public boolean isSupportPreview;
}
