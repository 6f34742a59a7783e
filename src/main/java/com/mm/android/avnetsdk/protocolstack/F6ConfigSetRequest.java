package com.mm.android.avnetsdk.protocolstack;

/**
 * Base of the F6 configManager.setConfig requests: a subclass builds mJsonString, then this frames
 * it into mData.
 */
public class F6ConfigSetRequest implements IPDU {
	public String mMethodName;
	public int mChannelID = -1;
	public int m_nSequenceID;
	public byte[] m_session;
	protected String mJsonString;
	protected byte[] mData;

	@Override
	public byte[] Serialize() {
		mData = mJsonString == null ? null : ProtocolDefine.frameF6(mJsonString, m_nSequenceID, m_session);
		return mData;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}
}
