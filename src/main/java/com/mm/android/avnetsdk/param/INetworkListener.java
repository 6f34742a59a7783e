package com.mm.android.avnetsdk.param;

/** Told when the connection under a live view, playback or talk session drops. */
public interface INetworkListener {
	int onConnectStatus(AV_HANDLE session, boolean bConnected, AV_HANDLE device, Object userParam);
}
