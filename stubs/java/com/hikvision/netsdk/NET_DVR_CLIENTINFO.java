// Stand-in for the device SDK's live-view request structure (the SDK itself can't be had here).
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
	/** Channel to view. */
	public int lChannel;
	/** Transport; the stand-in has no network, so any value plays the same. */
	public int lLinkMode;
	/** Multicast group, or null. */
	public String sMultiCastIP;
}
