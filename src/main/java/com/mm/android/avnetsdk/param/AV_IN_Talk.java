/*
 * Bundles the talk channel, channel count, audio encoding numbers, three listeners and an opaque
 * user object for a talk request.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Talk {
	public int nChannelID;
	public int nChannelNum;
	public int nTranfer;
	public int nEncodeType;
	public int nSamplesPerSecond;
	public int nBitsPerSample;
	public IAV_DataListener dataListener;
	public INetworkListener netWorkListener;
	public IPlayerEventListener playerEventListener;
	public Object pUserParam;
}
