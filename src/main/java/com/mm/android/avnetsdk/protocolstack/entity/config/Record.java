package com.mm.android.avnetsdk.protocolstack.entity.config;

/** Record plan: one table per channel. */
public class Record {
	public RecordOption[] tables;
}
