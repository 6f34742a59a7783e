/*
 * Builds a stop command. Protocol 6 and above get F4 text with a new transaction ID and the
 * connection ID. Older devices get a binary packet that carries only the channel byte.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

/** Stops the playback data of a channel; no reply. */
public class DownloadFileStopRequest implements IPDU {
	public int m_nChannelID;
	public int m_nProtocolVersion;
	public int m_nConnectID;

	@Override
	public byte[] Serialize() {
		if (m_nProtocolVersion >= 6) {
			String text = String.format(Locale.US,
					"TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:PlayBack.stop\r\nchannel:%d\r\nConnectionID:%d\r\n\r\n",
					SequenceHelper.getNextID(), m_nChannelID + 1, m_nConnectID);
			return ProtocolDefine.packet(ProtocolDefine.CMD_F4, text.getBytes());
		}
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_DOWNLOAD_STOP, null);
		// The channel is one-based here too, so ID 2 is written as 3.
		buf[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] = (byte) (m_nChannelID + 1);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
