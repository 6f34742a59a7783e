package com.mm.android.avnetsdk.protocolstack;

/**
 * Starts or stops talk on a device below protocol 6. The device answers with the same command byte
 * (AudioTalkResponse).
 */
public class AudioTalkRequest implements IPDU {
	public static final byte CMD = (byte) 0xC0;

	public int m_nTransfer;
	public int m_nChannelNum;
	public int m_nEncodeType;
	public boolean m_bStart;

	@Override
	public byte[] Serialize() {
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN];
		buf[0] = CMD;
		buf[8] = (byte) (m_bStart ? 1 : 0);
		buf[9] = (byte) m_nTransfer;
		buf[10] = (byte) m_nChannelNum;
		buf[11] = (byte) m_nEncodeType;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
