package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Capture;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;

/**
 * Picture capture on one channel: the pictures the device sends (0xBC marked as capture) go to
 * the caller's data listener, without the 32-byte header.
 */
public class CCapture implements AV_HANDLE {
	private final CDevice m_device;
	private final AV_IN_Capture m_inParam;

	public CCapture(CDevice device, AV_IN_Capture inParam) {
		m_device = device;
		m_inParam = inParam;
	}

	public CDevice getDevice() {
		return m_device;
	}

	public int getChannelId() {
		return m_inParam.nChannelID;
	}

	/** The whole packet, header included. */
	public void onData(byte[] packet, int len) {
		if (len > ProtocolDefine.HEADER_LEN && m_inParam.dataListener != null) {
			m_inParam.dataListener.onData(this, packet, ProtocolDefine.HEADER_LEN, len - ProtocolDefine.HEADER_LEN, null, m_inParam.pUserParam);
		}
	}
}
