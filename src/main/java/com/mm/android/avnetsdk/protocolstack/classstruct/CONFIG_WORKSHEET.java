package com.mm.android.avnetsdk.protocolstack.classstruct;

/** A week of time sections (binary block 0x7D): 7 days x 6 sections, all allocated. */
public class CONFIG_WORKSHEET {
	public TSCHEDULE[] tsSchedule = new TSCHEDULE[7];

	public CONFIG_WORKSHEET() {
		for (int i = 0; i < tsSchedule.length; i++) {
			tsSchedule[i] = new TSCHEDULE();
		}
	}
}
