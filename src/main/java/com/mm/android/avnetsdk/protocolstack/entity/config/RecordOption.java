package com.mm.android.avnetsdk.protocolstack.entity.config;

public class RecordOption {
	public int preRecord;
	public boolean redundancy;
	public boolean snapShot;
	public int stream;
	/** 7 days x 6 sections, every cell allocated (the parsers and setters read all 42). */
	public TimeSection[][] stuTimeSect = TimeSection.week();
}
