package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * What an event does and when it is armed: a weekly schedule (7 days x 6 sections, nEnable 0/1),
 * and the channels it records and the alarm outputs it drives (bit n = channel / output n).
 */
public class EventHandler {
	public TimeSection[][] stuTimeSect = TimeSection.week();
	public int nRecordMask;
	public int nAlarmOutMask;
}
