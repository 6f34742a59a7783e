package com.mm.android.avnetsdk.protocolstack;

/** Keep-alive on the main connection; the device does not answer it. */
public class HeartBeatRequest implements IPDU {
	@Override
	public byte[] Serialize() {
		return ProtocolDefine.packet(ProtocolDefine.CMD_HEARTBEAT, null);
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
