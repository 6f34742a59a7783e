package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One channel's blind (cover) detection of the binary event block 0x7C/5. */
public class CONFIG_BLINDDETECT {
	public int iEnable;
	public int iLevel;
	public int iRecordMask;
	public int iAlarmOutMask;
}
