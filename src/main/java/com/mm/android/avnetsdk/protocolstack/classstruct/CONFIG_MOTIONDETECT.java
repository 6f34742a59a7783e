package com.mm.android.avnetsdk.protocolstack.classstruct;

/** One channel's motion detection of the binary event block 0x7C/4. */
public class CONFIG_MOTIONDETECT {
	public static final int MAX_ROWS = 32;

	public int iEnable;
	public int iLevel;
	public int iRow;
	public int iCol;
	public int iRecordMask;
	public int iAlarmOutMask;
	/** One bit row per grid row, column 0 = bit 0. */
	public int[] iRegion = new int[MAX_ROWS];
}
