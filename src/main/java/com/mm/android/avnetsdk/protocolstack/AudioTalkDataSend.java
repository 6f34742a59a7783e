package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * One chunk of captured voice for the device. Talk audio uses the same command both ways (the
 * device's audio arrives as CMD too, payload after the 32-byte header).
 */
public class AudioTalkDataSend implements IPDU {
	public static final byte CMD = 0x1D;

	public byte[] m_audioBuf;
	public int m_nBufLen;
	public int m_nBufOffset;
	public int m_nChannel;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		int len = m_audioBuf == null ? 0 : m_nBufLen;
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN + len];
		buf[0] = CMD;
		ExtByte.DWORD(buf, ProtocolDefine.OFF_BODY_LEN, len);
		buf[8] = (byte) m_nChannel;
		buf[9] = (byte) m_nEncodeType;
		if (len > 0) {
			System.arraycopy(m_audioBuf, m_nBufOffset, buf, ProtocolDefine.HEADER_LEN, len);
		}
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
