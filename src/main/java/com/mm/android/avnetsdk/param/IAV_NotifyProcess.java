package com.mm.android.avnetsdk.param;

/** Receives the device's call-state pushes (talk handle, state text, device handle). */
public interface IAV_NotifyProcess {
	void onNotify(AV_HANDLE talk, String callState, AV_HANDLE device);
}
