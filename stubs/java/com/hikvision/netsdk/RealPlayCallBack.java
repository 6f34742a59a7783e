// Stand-in for the device SDK's live-data callback (the SDK itself can't be had here).
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	/** dataType 1 is the stream header, 2 stream data. */
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
