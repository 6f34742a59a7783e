/*
 * Has AV_IN_PlayBackByTime's channel, time range, record type and substream, but no view or
 * listeners.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_QueryRecordInfo {
	public int nChannelID;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public int nRecordType;
	public int nSubType;
}
