package com.mm.android.avnetsdk.protocolstack.entity.config;

/** One channel's encode settings: up to 3 main, extra and snapshot formats (unused slots null). */
public class Encode {
	public EncodeOption[] mainFormat = new EncodeOption[3];
	public EncodeOption[] extraFormat = new EncodeOption[3];
	public EncodeOption[] snapFormat = new EncodeOption[3];
}
