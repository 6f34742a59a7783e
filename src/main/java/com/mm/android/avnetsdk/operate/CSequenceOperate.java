package com.mm.android.avnetsdk.operate;

/** An operation whose reply is found by sequence id (F4/F5/F6 messages). */
public class CSequenceOperate extends COperate {
	private int m_nSequenceID;

	public CSequenceOperate() {
		super(OpType.F4_F5_F6_SEQUENCE);
	}

	public void setSequenceID(int id) {
		m_nSequenceID = id;
	}

	public int getSequenceID() {
		return m_nSequenceID;
	}
}
