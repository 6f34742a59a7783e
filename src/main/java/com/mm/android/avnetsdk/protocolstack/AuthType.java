package com.mm.android.avnetsdk.protocolstack;

/** Rights a user account may hold on the device. */
public enum AuthType {
	MONITOR, REPLAY, ACCOUNT, VIDEOCONF, ENCODECONF, RECORDCONF, ALARMCONF, ALARM
}
