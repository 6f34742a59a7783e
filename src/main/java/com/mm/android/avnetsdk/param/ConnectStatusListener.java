package com.mm.android.avnetsdk.param;

/** Told when a logged-in device's main connection drops. */
public interface ConnectStatusListener {
	int onConnectStatus(AV_HANDLE hDevice, boolean bConnected, String strDevIP, int nDevPort, Object userParam);
}
