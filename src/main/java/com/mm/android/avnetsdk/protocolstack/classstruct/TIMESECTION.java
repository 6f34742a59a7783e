package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One time section of a binary worksheet; iEnable is a record-type mask (bit 0 general, 1 motion, 2 alarm). */
public class TIMESECTION {
	public int iEnable;
	public int iBeginHour;
	public int iBeginMin;
	public int iBeginSec;
	public int iEndHour;
	public int iEndMin;
	public int iEndSec;
}
