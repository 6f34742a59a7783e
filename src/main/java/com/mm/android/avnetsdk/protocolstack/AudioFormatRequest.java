package com.mm.android.avnetsdk.protocolstack;

/**
 * Asks for the talk audio formats: the sys-info query (ProtocolDefine.CMD_SYSINFO) of type 0x0A,
 * answered by ACK_SYSINFO with that type (read by AudioFormatResponse).
 */
public class AudioFormatRequest implements IPDU {
	public static final int TYPE = SysInfoRequest.TYPE_AUDIO_TALK_FORMAT;

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_SYSINFO, null);
		buf[ProtocolDefine.SYSINFO_OFF_TYPE] = (byte) TYPE;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
