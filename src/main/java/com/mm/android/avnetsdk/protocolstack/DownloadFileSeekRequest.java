package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

/** Moves the playback data of a channel to an offset in the current file; no reply. */
public class DownloadFileSeekRequest implements IPDU {
	public int m_nChannelID;
	public int m_nConnectID;
	/** Bytes from the file start, -1 when the time offset is used. */
	public int m_nOffsetByte = -1;
	/** Seconds from the file start. */
	public int m_nOffsetTime;
	public int m_nProtocolVersion;

	@Override
	public byte[] Serialize() {
		if (m_nProtocolVersion >= 6) {
			String text = String.format(Locale.US,
					"TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:PlayBack.seek\r\nchannel:%d\r\nConnectionID:%d\r\nOffsetTime:%d\r\nOffsetByte:%d\r\n\r\n",
					SequenceHelper.getNextID(), m_nChannelID + 1, m_nConnectID, m_nOffsetTime, m_nOffsetByte);
			return ProtocolDefine.packet(ProtocolDefine.CMD_F4, text.getBytes());
		}
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_DOWNLOAD_SEEK, null);
		buf[ProtocolDefine.DOWNLOAD_OFF_CHANNEL] = (byte) (m_nChannelID + 1);
		ExtByte.DWORD(buf, ProtocolDefine.DOWNLOAD_OFF_SEEK_TIME, m_nOffsetTime);
		ExtByte.DWORD(buf, ProtocolDefine.DOWNLOAD_OFF_SEEK_BYTE, m_nOffsetByte);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
