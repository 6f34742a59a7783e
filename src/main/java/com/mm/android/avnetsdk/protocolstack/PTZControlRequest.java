package com.mm.android.avnetsdk.protocolstack;

/**
 * One PTZ command, sent without a reply; layout in ProtocolDefine at CMD_PTZ.
 */
public class PTZControlRequest implements IPDU {
	public int m_nChannelID;
	public int m_nType;
	public int m_nParam1;
	public int m_nParam2;
	public boolean m_bStop;

	public PTZControlRequest(int nChannelID, int nType, int nParam1, int nParam2, boolean bStop) {
		m_nChannelID = nChannelID;
		m_nType = nType;
		m_nParam1 = nParam1;
		m_nParam2 = nParam2;
		m_bStop = bStop;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_PTZ, null);
		buf[ProtocolDefine.PTZ_OFF_CHANNEL] = (byte) m_nChannelID;
		buf[ProtocolDefine.PTZ_OFF_TYPE] = (byte) m_nType;
		buf[ProtocolDefine.PTZ_OFF_PARAM1] = (byte) m_nParam1;
		buf[ProtocolDefine.PTZ_OFF_PARAM2] = (byte) m_nParam2;
		buf[ProtocolDefine.PTZ_OFF_STOP] = (byte) (m_bStop ? 1 : 0);
		return buf;
	}

	// nothing comes back for a PTZ command
	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
