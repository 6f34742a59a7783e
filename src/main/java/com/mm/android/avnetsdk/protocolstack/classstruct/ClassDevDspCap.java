package com.mm.android.avnetsdk.protocolstack.classstruct;

/** DSP encode capability (binary block 16/1). */
public class ClassDevDspCap {
	public int MaxEncodePower;
	public int MaxSupportChannel;
}
