package com.mm.android.avnetsdk.protocolstack.entity.config;

/** DDNS servers, one table per entry. */
public class DDNS {
	public DDNSOption[] tables;
}
