package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

/**
 * Reads (m_names null) or writes the channel names (ProtocolDefine.CMD_CHANNEL_NAME), and as its
 * own receive PDU takes the reply: ACK_CHANNEL_NAME with the names, or ACK_CONFIG_SET with the
 * write result.
 */
public class ChannelNameRequest implements IPDU {
	private static final String SEPARATOR = "&&";

	public String[] m_names;

	public int m_nResult = -1;

	public ChannelNameRequest(String[] names) {
		m_names = names;
	}

	@Override
	public byte[] Serialize() {
		byte[] body = null;
		if (m_names != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < m_names.length; i++) {
				sb.append(i == 0 ? "" : SEPARATOR).append(m_names[i] == null ? "" : m_names[i]);
			}
			try {
				body = sb.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_CHANNEL_NAME, body);
		buf[ProtocolDefine.CHANNEL_NAME_OFF_OP] = (byte) (m_names == null ? 0 : 1);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return false;
		}
		if ((data[0] & 0xFF) == ProtocolDefine.ACK_CHANNEL_NAME) {
			m_nResult = 0;
			m_names = ProtocolDefine.bodyText(data).split(SEPARATOR, -1);
		} else {
			m_nResult = data[ProtocolDefine.CONFIG_OFF_RESULT] & 0xFF;
		}
		return m_nResult == 0;
	}
}
