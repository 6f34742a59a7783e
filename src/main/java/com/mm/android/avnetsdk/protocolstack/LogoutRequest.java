/*
 * Sends a bare logout header; call setSessionId before Serialize to include the session.
 */
package com.mm.android.avnetsdk.protocolstack;

/** Ends the login session; sent without waiting for a reply. */
public class LogoutRequest implements IPDU {
	private byte[] m_sessionId;

	public void setSessionId(byte[] sessionId) {
		m_sessionId = sessionId;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_LOGOUT, null);
		if (m_sessionId != null) {
			// Copies at most four bytes; a null session leaves them zero.
			System.arraycopy(m_sessionId, 0, buf, ProtocolDefine.LOGOUT_OFF_SESSION, Math.min(4, m_sessionId.length));
		}
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
