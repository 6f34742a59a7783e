package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

/**
 * F4 request opening a media session (protocol 6 and up). The reply (SessionResponse) is found by
 * the TransactionID of the first line and carries FaultCode, Port and ConnectionID.
 */
public class SessionRequest implements IPDU {
	public int mSequence = SequenceHelper.getNextID();

	@Override
	public byte[] Serialize() {
		String text = String.format(Locale.US,
				"TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:Session.Open\r\n\r\n", mSequence);
		return ProtocolDefine.packet(ProtocolDefine.CMD_F4, text.getBytes());
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
