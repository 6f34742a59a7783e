package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.utilty.ExtByte;

/**
 * The talk audio formats: body DWORD count, then per format DWORD encode type (1 PCM, 2 G.711A,
 * 3 G.711U), DWORD sample rate, DWORD bits per sample. A refused reply ([9] != 0) or a short body
 * gives no format.
 */
public class AudioFormatResponse implements IPDU {
	public static final int FORMAT_LEN = 12;

	public int m_audioFormatCount;
	public AV_Audio_Format[] m_audioFormat = new AV_Audio_Format[0];

	@Override
	public boolean Deserialize(byte[] data) {
		m_audioFormatCount = 0;
		int off = ProtocolDefine.HEADER_LEN;
		if (data == null || data.length < off + 4 || data[SysInfoRequest.OFF_RESULT] != 0) {
			return false;
		}
		int n = Math.min(ExtByte.DINT(data, off), (data.length - off - 4) / FORMAT_LEN);
		m_audioFormat = new AV_Audio_Format[Math.max(0, n)];
		for (int i = 0; i < m_audioFormat.length; i++) {
			int o = off + 4 + i * FORMAT_LEN;
			m_audioFormat[i] = new AV_Audio_Format(ExtByte.DINT(data, o), ExtByte.DINT(data, o + 4),
					ExtByte.DINT(data, o + 8));
		}
		m_audioFormatCount = m_audioFormat.length;
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
