/*
 * Builds a pause or resume command whose form depends on mProtocalVer. Version 6 and up sends an
 * F4 text block with a fresh transaction ID and the connection ID. Older devices get a binary
 * packet with a channel byte and a flag byte.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

/** Pauses or resumes the playback data of a channel (flow control); no reply. */
public class DownloadFilePauseRequest implements IPDU {
	public int mProtocalVer = 0;
	public int mConnectId = 0;
	private int m_nChannelID;
	private boolean m_bPause;

	public void setChannelID(int channelID) {
		m_nChannelID = channelID;
	}

	public void setPause(boolean bPause) {
		m_bPause = bPause;
	}

	@Override
	public byte[] Serialize() {
		if (mProtocalVer >= 6) {
			// The channel is sent one-based, so channel ID 0 goes out as channel:1. The state is 1
			// to pause and 0 to resume.
			String text = String.format(Locale.US,
					"TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:PlayBack.pause\r\nchannel:%d\r\nConnectionID:%d\r\nstate:%d\r\n\r\n",
					SequenceHelper.getNextID(), m_nChannelID + 1, mConnectId, m_bPause ? 1 : 0);
			return ProtocolDefine.packet(ProtocolDefine.CMD_F4, text.getBytes());
		}
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_DOWNLOAD_PAUSE, null);
		buf[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] = (byte) (m_nChannelID + 1);
		buf[ProtocolDefine.DOWNLOAD_OFF_PAUSE] = (byte) (m_bPause ? 1 : 0);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
