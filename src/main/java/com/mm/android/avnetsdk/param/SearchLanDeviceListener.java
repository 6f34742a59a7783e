package com.mm.android.avnetsdk.param;

/** Told of each device a LAN search finds, and when the search time is over. */
public interface SearchLanDeviceListener {
	void onFindDevice(int nSearchId, LanDevice device);

	void onSearchFinish(int nSearchId);
}
