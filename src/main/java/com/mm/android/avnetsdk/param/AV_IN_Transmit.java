package com.mm.android.avnetsdk.param;

/** methodName is WLAN_GET, WLAN_SET or WLAN_SEARCH; content is the JSON sent with a set. */
public class AV_IN_Transmit {
	public String methodName;
	public String content;
}
