/*
 * Builds the sub-connection registration packet: the connect id and channel count as DWORDs, the
 * session id and the protocol version byte, each at its ProtocolDefine offset.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/** First packet on a sub-connection: ties it to the login session (layout in ProtocolDefine). */
public class SubConnRegRequest implements IPDU {
	public int m_nConnectID;
	public int m_nProtocolVersion;
	public int m_nChannelCount;
	public byte[] m_sessionID;

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_SUBCONN_REG, null);
		ExtByte.DWORD(buf, ProtocolDefine.SUBCONN_OFF_CONNECTID, m_nConnectID);
		ExtByte.DWORD(buf, ProtocolDefine.SUBCONN_OFF_CHANNELS, m_nChannelCount);
		if (m_sessionID != null) {
			// At most 4 session-id bytes are copied. A shorter id leaves the rest of the field
			// zero, and a null id leaves the whole field zero.
			System.arraycopy(m_sessionID, 0, buf, ProtocolDefine.SUBCONN_OFF_SESSION, Math.min(4, m_sessionID.length));
		}
		buf[ProtocolDefine.SUBCONN_OFF_PROTOCOL] = (byte) m_nProtocolVersion;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
