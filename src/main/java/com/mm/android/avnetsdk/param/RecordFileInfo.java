package com.mm.android.avnetsdk.param;

/** One recorded file on the device, as the record search returns it. */
public class RecordFileInfo {
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int ImportantRecID;
	public int nStartCluster;
	public byte nDriveNo;
	public byte HInt;
	public byte RecType;
	public AV_Time startTime = new AV_Time();
	public AV_Time endTime = new AV_Time();
	public boolean bDownloadFinished;
}
