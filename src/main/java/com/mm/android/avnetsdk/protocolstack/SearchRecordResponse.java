/*
 * Splits the body after the header into fixed RECORD_LEN slots. Each slot's start and end times
 * and its fields are copied into a DIRINFO2. It returns true on every input; a null or header-only
 * packet gives an empty array.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.utilty.ExtByte;

/** One page of record entries (layout in ProtocolDefine); never null, empty when none. */
public class SearchRecordResponse implements IPDU {
	public DIRINFO2[] m_searchResult = new DIRINFO2[0];

	@Override
	public boolean Deserialize(byte[] data) {
		// Math.max keeps a packet shorter than the header from giving a negative count, and null
		// counts as an empty body.
		int body = data == null ? 0 : Math.max(0, data.length - ProtocolDefine.HEADER_LEN);
		// Integer division drops a trailing partial record, so a body of two and a half record
		// lengths gives 2 entries.
		int n = body / ProtocolDefine.RECORD_LEN;
		m_searchResult = new DIRINFO2[n];
		for (int i = 0; i < n; i++) {
			int off = ProtocolDefine.HEADER_LEN + i * ProtocolDefine.RECORD_LEN;
			DIRINFO2 d = new DIRINFO2();
			AV_Time s = ProtocolDefine.getTime(data, off + ProtocolDefine.REC_OFF_START);
			AV_Time e = ProtocolDefine.getTime(data, off + ProtocolDefine.REC_OFF_END);
			d.nSYear = s.nYear;
			d.nSMonth = s.nMonth;
			d.nSDay = s.nDay;
			d.nSHour = s.nHour;
			d.nSMin = s.nMinute;
			d.nSSec = s.nSecond;
			d.nEYear = e.nYear;
			d.nEMonth = e.nMonth;
			d.nEDay = e.nDay;
			d.nEHour = e.nHour;
			d.nEMin = e.nMinute;
			d.nESec = e.nSecond;
			d.nDriveNo = data[off + ProtocolDefine.REC_OFF_DRIVE];
			d.HInt = data[off + ProtocolDefine.REC_OFF_HINT];
			d.RecType = data[off + ProtocolDefine.REC_OFF_RECTYPE];
			// Only this byte is read unsigned (0 to 255); drive, HInt and RecType keep the signed
			// byte value.
			d.nAudioOrVideo = data[off + ProtocolDefine.REC_OFF_AV] & 0xFF;
			d.nCardNo = ExtByte.DINT(data, off + ProtocolDefine.REC_OFF_CARD);
			d.alarm = ExtByte.DINT(data, off + ProtocolDefine.REC_OFF_ALARM);
			d.nFileSize = ExtByte.DINT(data, off + ProtocolDefine.REC_OFF_SIZE);
			d.nStartCluster = ExtByte.DINT(data, off + ProtocolDefine.REC_OFF_CLUSTER);
			d.ImportantRecID = ExtByte.DINT(data, off + ProtocolDefine.REC_OFF_IMPORTANT);
			m_searchResult[i] = d;
		}
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
