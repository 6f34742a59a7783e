package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks the device for a user-info list: type 1 the auth list, 9 the accounts. Requests and replies
 * share the command byte, with the type at byte 8 (the stand-in DVR reads the same bytes).
 */
public class UARequest implements IPDU {
	public static final byte CMD = (byte) 0xB5;
	public static final byte TYPE_AUTH_LIST = 1;
	public static final byte TYPE_USER_ACCOUNT = 9;
	public static final byte TYPE_MODIFY_PASSWORD = 10;

	private byte m_type;

	public UARequest(byte type) {
		m_type = type;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = new byte[32];
		buf[0] = CMD;
		buf[8] = m_type;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
