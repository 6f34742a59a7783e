package com.mm.android.avnetsdk.param;

/** nType: 0 up, 1 down, 2 left, 3 right, 4 zoom in, 5 zoom out, 6 focus near, 7 focus far, 8 iris open, 9 iris close, 10 preset; nParam2 is the speed (or preset number). */
public class AV_IN_PTZ {
	public int nChannelID;
	public int nType;
	public int nParam1;
	public int nParam2;
	public boolean bStop;
}
