package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks the device for a user-info list: type 1 the auth list, 9 the accounts (10 changes a
 * password, see UAModifyUserPWRequest). Requests and replies share the command byte, with the type
 * at byte 8.
 */
public class UARequest implements IPDU {
	public static final byte CMD = (byte) 0xB5;

	private byte m_type;

	public UARequest(byte type) {
		m_type = type;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN];
		buf[0] = CMD;
		buf[8] = m_type;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
