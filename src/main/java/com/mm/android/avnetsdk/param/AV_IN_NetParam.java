package com.mm.android.avnetsdk.param;

/** Network timing, all in milliseconds. Login connects nConntryNum times, so it is at least 1. */
public class AV_IN_NetParam {
	public int nWaitTime = 5000;
	public int nConntryNum = 3;
	public int nConnTime = 3000;
	public int nConnSpanTime = 500;
}
