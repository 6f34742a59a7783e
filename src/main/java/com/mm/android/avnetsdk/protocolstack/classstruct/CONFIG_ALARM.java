package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One channel's alarm input of the binary event block 0x7C/1 (layout in NativeProtocolHelper). */
public class CONFIG_ALARM {
	public int iEnable;
	/** 0 = normally open, 1 = normally closed. */
	public int iSensorType;
	/** Bit n = record / alarm out n on an event. */
	public int iRecordMask;
	public int iAlarmOutMask;
}
