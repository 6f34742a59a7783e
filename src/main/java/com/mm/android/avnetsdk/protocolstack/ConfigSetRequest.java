package com.mm.android.avnetsdk.protocolstack;

/**
 * A binary config write (ProtocolDefine.CMD_CONFIG_SET) and, as its own receive PDU, the reply
 * ACK_CONFIG_SET: m_nResult 0 = written.
 */
public class ConfigSetRequest extends ConfigGetRequest {
	public byte[] m_data;

	public ConfigSetRequest(int nType, int nSubType, byte nExpand, byte[] data) {
		super(nType, nSubType, nExpand);
		m_data = data;
	}

	@Override
	public byte[] Serialize() {
		return pack(ProtocolDefine.CMD_CONFIG_SET, m_data);
	}
}
