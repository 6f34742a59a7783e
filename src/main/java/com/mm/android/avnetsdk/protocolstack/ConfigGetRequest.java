/*
 * One class both builds a binary config read and parses its reply. pack writes the type, subtype
 * and expand byte into a ProtocolDefine packet. Deserialize keeps the result byte and copies
 * everything after the header. ConfigSetRequest reuses pack with its own command and body.
 */
package com.mm.android.avnetsdk.protocolstack;

/**
 * A binary config read (ProtocolDefine.CMD_CONFIG_GET) and, as its own receive PDU, the reply
 * ACK_CONFIG_GET: m_nResult 0 = answered, m_payload = the block after the header.
 */
public class ConfigGetRequest implements IPDU {
	public int m_nType;
	public int m_nSubType;
	public byte m_nExpand;

	/**
	 * This stays -1 until a reply has been parsed.
	 */
	public int m_nResult = -1;
	public byte[] m_payload;

	public ConfigGetRequest(int nType, int nSubType, byte nExpand) {
		m_nType = nType;
		m_nSubType = nSubType;
		m_nExpand = nExpand;
	}

	@Override
	public byte[] Serialize() {
		return pack(ProtocolDefine.CMD_CONFIG_GET, null);
	}

	/**
	 * Shared by Serialize here and by ConfigSetRequest, which passes the set command and its data.
	 */
	byte[] pack(int nCmd, byte[] body) {
		byte[] buf = ProtocolDefine.packet(nCmd, body);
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
		// A header-only reply gives an empty payload, not null. The payload is kept even when the
		// result is nonzero.
		m_payload = new byte[data.length - ProtocolDefine.HEADER_LEN];
		System.arraycopy(data, ProtocolDefine.HEADER_LEN, m_payload, 0, m_payload.length);
		return m_nResult == 0;
	}
}
