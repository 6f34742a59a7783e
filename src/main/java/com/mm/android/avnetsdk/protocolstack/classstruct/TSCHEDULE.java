package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One day of a worksheet: 6 time sections, never null. */
public class TSCHEDULE {
	public TIMESECTION[] timesection = new TIMESECTION[6];

	public TSCHEDULE() {
		for (int i = 0; i < timesection.length; i++) {
			timesection[i] = new TIMESECTION();
		}
	}
}
