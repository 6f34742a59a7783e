package com.mm.android.avnetsdk.protocolstack;

/**
 * A binary config write (ProtocolDefine.CMD_CONFIG_SET) and, as its own receive PDU, the reply
 * ACK_CONFIG_SET: m_nResult 0 = written.
 */
public class ConfigSetRequest implements IPDU {
	public int m_nType;
	public int m_nSubType;
	public byte m_nExpand;
	public byte[] m_data;

	public int m_nResult = -1;

	public ConfigSetRequest(int nType, int nSubType, byte nExpand, byte[] data) {
		m_nType = nType;
		m_nSubType = nSubType;
		m_nExpand = nExpand;
		m_data = data;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_CONFIG_SET, m_data);
		buf[ProtocolDefine.CONFIG_OFF_TYPE] = (byte) m_nType;
		buf[ProtocolDefine.CONFIG_OFF_SUBTYPE] = (byte) m_nSubType;
		buf[ProtocolDefine.CONFIG_OFF_CHANNEL] = m_nExpand;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return false;
		}
		m_nResult = data[ProtocolDefine.CONFIG_OFF_RESULT] & 0xFF;
		return m_nResult == 0;
	}
}
