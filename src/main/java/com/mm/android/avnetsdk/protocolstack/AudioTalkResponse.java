package com.mm.android.avnetsdk.protocolstack;

/** The device's answer to AudioTalkRequest: byte 8 is 0 when talk was accepted. */
public class AudioTalkResponse implements IPDU {
	public boolean m_success = false;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN || data[0] != AudioTalkRequest.CMD) {
			return false;
		}
		m_success = data[8] == 0;
		return true;
	}
}
