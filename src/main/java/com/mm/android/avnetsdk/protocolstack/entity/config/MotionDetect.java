package com.mm.android.avnetsdk.protocolstack.entity.config;

/** Motion detection configuration: one table per channel. */
public class MotionDetect {
	public MotionDetectOption[] tables;
}
