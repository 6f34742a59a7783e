// Stand-in for the device SDK's playback-data callback (the SDK itself can't be had here).
package com.hikvision.netsdk;

public interface PlaybackCallBack {
	/** dataType 1 is the stream header, 2 stream data. */
	void fPlayDataCallBack(int iPlayViewNo, int iDataType, byte[] pDataBuffer, int iBufSize);
}
