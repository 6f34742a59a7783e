package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * One channel of the binary encode block (127/0). "main*" is the main stream, the unprefixed
 * fields the extra stream. ImageSize is an index of LocalConfigCapUtil's resolution names, EncodeMode
 * one of its encoder names, Frames the frame rate.
 */
public class ClassEncodeOption {
	public byte mainVideoEnable;
	public byte mainAudioEnable;
	public int mainEncodeMode;
	public byte mainImageSize;
	public byte mainFrames;
	/** 0 = CBR, 1 = VBR. */
	public byte mainBitRateControl;
	public byte mainQuality;
	public int mainIFrameInterval;
	public int mainBitRate;

	public byte VideoEnable;
	public byte AudioEnable;
	public int EncodeMode;
	public byte ImageSize;
	public byte Frames;
	public byte BitRateControl;
	public byte Quality;
	public int IFrameInterval;
	public int BitRate;
}
