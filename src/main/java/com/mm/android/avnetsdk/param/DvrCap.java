package com.mm.android.avnetsdk.param;

/**
 * Capabilities read from the login reply. The alarm counts are a first guess only: the sys-info
 * query made right after login overwrites them. Login reply byte 14 = alarm inputs, byte 15 =
 * alarm outputs.
 */
public class DvrCap {
	public static final int LOGIN_ALARMIN_OFFSET = 14;
	public static final int LOGIN_ALARMOUT_OFFSET = 15;

	public static int alarminputCount(int devType, byte[] loginReply) {
		if (loginReply == null || loginReply.length <= LOGIN_ALARMIN_OFFSET) {
			return 0;
		}
		return loginReply[LOGIN_ALARMIN_OFFSET] & 0xFF;
	}

	public static int alarmoutputCount(int devType, byte[] loginReply) {
		if (loginReply == null || loginReply.length <= LOGIN_ALARMOUT_OFFSET) {
			return 0;
		}
		return loginReply[LOGIN_ALARMOUT_OFFSET] & 0xFF;
	}

	/** Every device type the SDK logs into offers transparent transfer; the flag is informative. */
	public static boolean transability(int devType) {
		return true;
	}

	/** Talk support is settled by the talk request itself, so every type may try. */
	public static boolean talkability(int devType) {
		return true;
	}
}
