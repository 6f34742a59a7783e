package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

/**
 * A system-info query and, as its own receive PDU, the device's answer (see also
 * ProtocolDefine.CMD_SYSINFO).
 * Request: [0] CMD_SYSINFO, [8] type, body = the query's optional text (UTF-8, e.g. "deviceFun"
 * for type 0x1A).
 * Reply: [0] ACK_SYSINFO, [8] type, [OFF_RESULT] 0 = answered (else refused), body by type, ints
 * as little-endian DWORDs: 1 alarm-in count, alarm-out count; 4 encode capability mode; 8 device
 * type text; 0x19 new A5 record query supported (1); 0x1A without text: F5 config supported
 * (non-zero), with text: "Key:Value\r\n" lines; 0x20 per channel a CIF capability and a frame
 * capability; other types: raw bytes.
 */
public class SysInfoRequest implements IPDU {
	public static final int OFF_RESULT = 9;

	public static final int TYPE_DEVICE_ATTR = 0x01;
	public static final int TYPE_DEVICE_DISK = 0x02;
	public static final int TYPE_VIDEO_PROPERTY = 0x04;
	public static final int TYPE_DEVICE_ID = 0x07;
	public static final int TYPE_DEVICE_VERSION = 0x08;
	public static final int TYPE_AUDIO_TALK_FORMAT = 0x0A;
	public static final int TYPE_DEVICE_PICTURE = 0x19;
	public static final int TYPE_DEVICE_FUN_LIST = 0x1A;
	public static final int TYPE_FRONT_CAPTURE = 0x20;

	public int m_nType;
	public String m_strValue;

	public int m_nResult = -1;
	public byte[] m_body = null;

	public SysInfoRequest(int nType, String strValue) {
		m_nType = nType;
		m_strValue = strValue;
	}

	@Override
	public byte[] Serialize() {
		byte[] body = new byte[0];
		if (m_strValue != null) {
			try {
				body = m_strValue.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		byte[] buf = ProtocolDefine.packet(ProtocolDefine.CMD_SYSINFO, body);
		buf[ProtocolDefine.SYSINFO_OFF_TYPE] = (byte) m_nType;
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < ProtocolDefine.HEADER_LEN) {
			return false;
		}
		m_nResult = data[OFF_RESULT] & 0xFF;
		m_body = new byte[data.length - ProtocolDefine.HEADER_LEN];
		System.arraycopy(data, ProtocolDefine.HEADER_LEN, m_body, 0, m_body.length);
		return m_nResult == 0;
	}
}
