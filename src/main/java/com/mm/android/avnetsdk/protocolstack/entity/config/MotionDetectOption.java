package com.mm.android.avnetsdk.protocolstack.entity.config;

public class MotionDetectOption {
	public boolean enable;
	public int level;
	public int row;
	public int col;
	/** One bit row per grid row, column 0 = bit 0. */
	public long[] region = new long[0];
	public EventHandler eventHandler = new EventHandler();
}
