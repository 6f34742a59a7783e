package com.mm.android.avnetsdk.protocolstack.entity.config;

/** Alarm input configuration: one table per channel (or one for a single channel). */
public class Alarm {
	public AlarmOption[] tables;
}
