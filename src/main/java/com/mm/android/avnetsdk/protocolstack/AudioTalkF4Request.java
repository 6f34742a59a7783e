package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

/**
 * Starts or stops talk on a protocol-6 device over its talk connection. The reply is matched by
 * TransactionID and read by SessionResponse. ParameterName is the device's.
 */
public class AudioTalkF4Request implements IPDU {
	public static final String PARAMETER_NAME = "Talk";

	public boolean m_bStart;
	public int m_nEncodeType;
	public int mChannel;
	public int mConnectID;
	public int mTransactionID;

	@Override
	public byte[] Serialize() {
		String text = String.format(Locale.US,
				"TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:%s\r\nchannel:%d\r\nConnectionID:%d\r\nstate:%d\r\nEncodeType:%d\r\n\r\n",
				mTransactionID, PARAMETER_NAME, mChannel, mConnectID, m_bStart ? 1 : 0, m_nEncodeType);
		byte[] body = text.getBytes();
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN + body.length];
		buf[0] = (byte) ProtocolDefine.CMD_F4;
		ExtByte.DWORD(buf, ProtocolDefine.OFF_BODY_LEN, body.length);
		System.arraycopy(body, 0, buf, ProtocolDefine.HEADER_LEN, body.length);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
