package com.mm.android.avnetsdk.protocolstack;

/**
 * Switches the device's talk audio on or off (below protocol 6). It goes on the talk data command
 * (AudioTalkDataSend.CMD) with no body, which tells it apart from an audio chunk.
 */
public class AudioTalkDataRequest implements IPDU {
	public boolean m_bStart;
	public int m_nChannelID;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] buf = new byte[ProtocolDefine.HEADER_LEN];
		buf[0] = AudioTalkDataSend.CMD;
		buf[8] = (byte) (m_bStart ? 1 : 0);
		buf[9] = (byte) m_nChannelID;
		buf[10] = (byte) m_nEncodeType;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
