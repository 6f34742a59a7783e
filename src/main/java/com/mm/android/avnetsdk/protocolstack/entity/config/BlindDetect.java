package com.mm.android.avnetsdk.protocolstack.entity.config;

/** Blind (cover) detection configuration: one table per channel. */
public class BlindDetect {
	public BlindDetectOption[] tables;
}
