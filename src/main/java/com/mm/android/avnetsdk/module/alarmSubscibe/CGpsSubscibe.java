package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_GPS;

/**
 * One GPS subscription on a device: each GPS report the device pushes (0x69, subtype 2) goes to
 * the caller's data listener as it came.
 */
public class CGpsSubscibe implements AV_HANDLE {
	private final CDevice m_device;
	private final AV_IN_GPS m_inParam;

	public CGpsSubscibe(CDevice device, AV_IN_GPS inParam) {
		m_device = device;
		m_inParam = inParam;
	}

	public CDevice getDevice() {
		return m_device;
	}

	public int getChannelID() {
		return m_inParam.nChannelID;
	}

	/** The report is data[offset, offset + len), after the 32-byte header. */
	public void onData(byte[] data, int offset, int len) {
		if (m_inParam.dataListener != null) {
			m_inParam.dataListener.onData(this, data, offset, len, null, m_inParam.pUserParam);
		}
	}
}
