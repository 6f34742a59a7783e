package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

/** One page of a record search (layout in ProtocolDefine); the reply is SearchRecordResponse. */
public class SearchRecordRequest implements IPDU {
	private AV_Time m_startTime = new AV_Time();
	private AV_Time m_endTime = new AV_Time();
	private int m_nChannelID;
	private int m_nRecordType;
	private int m_nSubType;
	private int m_nContinue;
	private boolean m_bNewQuery;

	/**
	 * continueFlag 0 asks for the first page, 1 for the page after the last one; bByTime is always
	 * true here (the search is by time) and sends nothing.
	 */
	public void setParam(AV_Time start, AV_Time end, int channelID, int recordType, int subType, int continueFlag,
			boolean bByTime, boolean bNewQuery) {
		m_startTime = start;
		m_endTime = end;
		m_nChannelID = channelID;
		m_nRecordType = recordType;
		m_nSubType = subType;
		m_nContinue = continueFlag;
		m_bNewQuery = bNewQuery;
	}

	@Override
	public byte[] Serialize() {
		byte[] buf = ProtocolDefine.packet(m_bNewQuery ? ProtocolDefine.CMD_SEARCH_RECORD_NEW
				: ProtocolDefine.CMD_SEARCH_RECORD, null);
		buf[ProtocolDefine.SEARCH_OFF_CHANNEL] = (byte) m_nChannelID;
		buf[ProtocolDefine.SEARCH_OFF_TYPE] = (byte) m_nRecordType;
		buf[ProtocolDefine.SEARCH_OFF_SUBTYPE] = (byte) m_nSubType;
		buf[ProtocolDefine.SEARCH_OFF_CONTINUE] = (byte) m_nContinue;
		ProtocolDefine.putTime(buf, ProtocolDefine.SEARCH_OFF_START, m_startTime);
		ProtocolDefine.putTime(buf, ProtocolDefine.SEARCH_OFF_END, m_endTime);
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
