package com.mm.android.avnetsdk.param;

/** Receives raw media data when no play view is given. */
public interface IAV_DataListener {
	int onData(AV_HANDLE handle, byte[] buf, int offset, int len, AV_MediaInfo info, Object userParam);
}
