/*
 * Builds the password-change packet by hand, without ProtocolDefine.packet. It writes a header
 * holding UARequest.CMD, the body length at OFF_BODY_LEN and the type byte, then the four fields
 * joined with && in UTF-8.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

/**
 * Changes an account's password: UARequest's command with the type at byte 8, body
 * "account&&old&&new&&check" in UTF-8.
 */
public class UAModifyUserPWRequest implements IPDU {
	public static final String SEPARATOR = "&&";

	public String accountName;
	public String oldPassword;
	public String newPassword;
	public String checkPassword;
	private int m_type;

	public UAModifyUserPWRequest(int type) {
		m_type = type;
	}

	@Override
	public byte[] Serialize() {
		// A null field is sent as empty text, so it still keeps its place. For example, account
		// "a", old null, new "b" and check "b" give "a&&&&b&&b".
		String text = nonNull(accountName) + SEPARATOR + nonNull(oldPassword) + SEPARATOR
				+ nonNull(newPassword) + SEPARATOR + nonNull(checkPassword);
		byte[] body;
		try {
			body = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is not available, the platform's default charset is used.
			body = text.getBytes();
		}
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN + body.length];
		buf[0] = UARequest.CMD;
		ExtByte.DWORD(buf, ProtocolDefine.OFF_BODY_LEN, body.length);
		buf[8] = (byte) m_type;
		System.arraycopy(body, 0, buf, ProtocolDefine.HEADER_LEN, body.length);
		return buf;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
