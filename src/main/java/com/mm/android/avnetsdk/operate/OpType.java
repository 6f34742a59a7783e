package com.mm.android.avnetsdk.operate;

/**
 * What a pending operation waits for. NULL operations are never stored; F4_F5_F6_SEQUENCE ones are
 * found by sequence id; every other type by the reply's command byte (and subtype).
 */
public enum OpType {
	NULL,
	F4_F5_F6_SEQUENCE,
	REQ_LOGIN,
	REQ_MEDIA_ABILITY,
	REQ_CFG_SET,
	REQ_CFG_GET_ENCODE,
	REQ_CFG_GET_CHANNEL_NAME,
	REQ_SI_DEVICE_ID,
	REQ_SI_DEVICE_ATTR,
	REQ_SI_VIDEO_PROPERTY,
	REQ_SI_DEVICE_DISK,
	REQ_SI_DEVICE_VERSION,
	REQ_SI_FRONT_CAPTURE,
	REQ_SI_DEVICE_FUN_LIST,
	REQ_SI_DEVICE_PICTURE,
	REQ_SI_AUDIO_TALK_FORMAT,
	REQ_SEARCH_RECORD,
	REQ_AUDIO_TALK,
	REQ_UA_AUTH_LIST,
	REQ_UA_USER_ACCOUNT,
	REQ_UA_USER_MODIFYPW,
	REQ_ALARM_SEARCH
}
