package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One record file entry of a record search reply (layout in SearchRecordResponse). */
public class DIRINFO2 {
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int ImportantRecID;
	public byte nDriveNo;
	public byte HInt;
	public byte RecType;
	public int nSYear, nSMonth, nSDay, nSHour, nSMin, nSSec;
	public int nEYear, nEMonth, nEDay, nEHour, nEMin, nESec;
}
