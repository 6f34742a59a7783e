package com.mm.android.avnetsdk.protocolstack;

/**
 * The header-only reply to a password change: the device's result code is byte 9 (0 = changed;
 * other codes as ParamHelper.accountErrorConvert reads them).
 */
public class UAModifyUserPWResponse implements IPDU {
	public int resultCode = -1;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return false;
		}
		resultCode = data[9] & 0xFF;
		return true;
	}
}
