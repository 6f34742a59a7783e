package com.mm.android.avnetsdk.protocolstack.classstruct;

/** Front capture capability (sys-info 0x20): the highest frame rate at a resolution index. */
public class ClassPrevideoCapture {
	public int iCifCaps;
	public int iFrameCaps;
}
