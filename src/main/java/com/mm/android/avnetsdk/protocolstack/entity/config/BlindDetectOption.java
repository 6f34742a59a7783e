/*
 * Holds one channel's blind-detection settings; eventHandler starts non-null.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class BlindDetectOption {
	public boolean enable;
	public EventHandler eventHandler = new EventHandler();
	public int level;
	public String region;
}
