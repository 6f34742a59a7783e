package com.mm.android.avnetsdk.protocolstack.classstruct;

/** Device attributes (sys-info type 1): the alarm input and output counts. */
public class ClassDevATTR {
	public int iAlarmInCaps;
	public int iAlarmOutCaps;
}
