/*
 * Input for time-based playback: a channel, a start and end time, a record type and substream, a
 * view, listeners, an opaque user object, a file path and a one-file flag.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

/** bAutoDown defaults to true: the data download starts with the playback. */
public class AV_IN_PlayBackByTime {
	public int nChannelID;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public int nRecordType;
	public int nSubType;
	public IPlayView playView;
	public IAV_DataListener dataListener;
	public INetworkListener netWorkListener;
	public IPlayerEventListener playerEventListener;
	public IDownloadListener downLoadListener;
	public Object pUserParam;
	public String FilePath;
	public boolean bOneFile;
	public boolean bAutoDown = true;
}
