package com.mm.android.avnetsdk.protocolstack.classstruct;

/** Record query ability (sys-info type 25): 1 = the newer record query is supported. */
public class RecordEnable {
	public int isSupportNewA5Query;
}
