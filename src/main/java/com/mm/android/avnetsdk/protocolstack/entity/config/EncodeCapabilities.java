package com.mm.android.avnetsdk.protocolstack.entity.config;

/** Encode capabilities of one channel: 3 main formats, 1 extra format. */
public class EncodeCapabilities {
	public EncodeCapOption[] mainFormat = new EncodeCapOption[3];
	public EncodeCapOption[] extraFormat = new EncodeCapOption[1];
}
