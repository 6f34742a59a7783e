package com.mm.android.avnetsdk.protocolstack.entity.config;

public class AlarmOption {
	public boolean enable;
	public String name;
	public String senseMethod;
	/** "NO" (normally open) or "NC" (normally closed). */
	public String sensorType;
	public EventHandler eventHandler = new EventHandler();
}
