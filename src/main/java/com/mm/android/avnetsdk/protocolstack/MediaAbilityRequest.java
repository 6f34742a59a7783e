package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * A media ability query (ProtocolDefine.CMD_MEDIA_ABILITY) and, as its own receive PDU, the reply
 * ACK_MEDIA_ABILITY: m_nResult 0 = answered, m_payload = the ability after the header.
 */
public class MediaAbilityRequest implements IPDU {
	public int m_nInfoType;
	public int m_nChannel;

	public int m_nResult = -1;
	public byte[] m_payload;

	public MediaAbilityRequest(int nInfoType, int nChannel) {
		m_nInfoType = nInfoType;
		m_nChannel = nChannel;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_MEDIA_ABILITY, null);
		buf[ProtocolDefine.MEDIA_OFF_TYPE] = (byte) m_nInfoType;
		ExtByte.DWORD(buf, ProtocolDefine.MEDIA_OFF_CHANNEL, m_nChannel);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return false;
		}
		m_nResult = data[ProtocolDefine.CONFIG_OFF_RESULT] & 0xFF;
		m_payload = new byte[data.length - ProtocolDefine.HEADER_LEN];
		System.arraycopy(data, ProtocolDefine.HEADER_LEN, m_payload, 0, m_payload.length);
		return m_nResult == 0;
	}
}
