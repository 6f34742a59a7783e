/*
 * Builds the request that starts downloading a recorded file from a device, in one of two wire
 * formats chosen by mProtocalVer. Below 6 it fills a fixed-size binary header with the channel,
 * start time, drive, cluster and end time. From 6 up it formats a text parameter block placed
 * after the header. Replies are not parsed here, and Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class DownloadFileStartRequest implements IPDU {
	/**
	 * The channel is zero-based here, and both formats send it plus one, e.g. channel 0 goes out
	 * as 1.
	 */
	public int m_nChannelID = 0; // ChannelID 
	public byte m_byteCutFrameRate = 0; //抽取帧率
	public int m_nDownloadByTime = 0; //1:按时间下载；0：按文件下载
	public RecordFileInfo m_recordInfo = null;
	public int mProtocalVer = 0;
	public int mConnectId = 0; 
	
	public boolean Deserialize(byte[] data) {
		return false;
	}
	
	public byte[] Serialize() {
		byte[] buf = null;
		// Version 5 or lower takes the binary path; 6 and above use the text format.
		if(mProtocalVer < 6) {
			int nRequestLen = ProtocolDefine.HEADER_LEN;
			byte[] bys = new byte[nRequestLen];
			bys[0] = (byte)0xC2;
			bys[8] = (byte)(m_nChannelID + 1);
			
			// The year is written as a two-byte value at offsets 9-10, followed by one byte each
			// for month through second at offsets 11-15.
			ExtByte.SHORT(bys, 9, m_recordInfo.startTime.nYear);
			bys[11] = (byte)m_recordInfo.startTime.nMonth;
			bys[12] = (byte)m_recordInfo.startTime.nDay;
			bys[13] = (byte)m_recordInfo.startTime.nHour;
			bys[14] = (byte)m_recordInfo.startTime.nMinute;
			bys[15] = (byte)m_recordInfo.startTime.nSecond;
			bys[16] = m_recordInfo.nDriveNo;
			ExtByte.DWORD(bys, 17, m_recordInfo.nStartCluster);
			
			// Only RecType 4 sets the flag at offset 21; every other type sends 0. The text format
			// instead sends RecType itself.
			bys[21] = (byte)(m_recordInfo.RecType == 4 ? 1:0);
			bys[22] = m_recordInfo.HInt;
			bys[24] = m_byteCutFrameRate;
			bys[27] = (byte)m_nDownloadByTime;
			byte[] timeTag = new byte[4];
			// The native helper packs the end time into four bytes, which are copied to offsets
			// 28-31. This relies on HEADER_LEN being at least 32.
			NativeProtocolHelper.getDHTIMEBuffer( timeTag, m_recordInfo.endTime.nYear, m_recordInfo.endTime.nMonth, m_recordInfo.endTime.nDay, m_recordInfo.endTime.nHour, m_recordInfo.endTime.nMinute,  m_recordInfo.endTime.nSecond);
			System.arraycopy(timeTag, 0, bys, 28, 4);
			
			buf = bys;
		} else {
			String requestContent = "TransactionID:0\r\n" +
					"Method:GetParameterNames\r\n" +
					"ParameterName:Dahua.Device.Network.PlayBack.download\r\n" +
					"channel:%d\r\n" +
					"ConnectionID:%d\r\n" +
					"StartTime:%d&%d&%d&%d&%d&%d\r\n" +
					"EndTime:%d&%d&%d&%d&%d&%d\r\n" +
					"DriveNo:%d\r\n" +
					"ClusterNo:%d\r\n" +
					"Hint:%d\r\n" +
					"Type:%d\r\n" +
					"IsTime:%d\r\n" +
					"\r\n";
			// Locale.US keeps every %d value in plain ASCII digits whatever the device's default
			// locale is.
			requestContent = String.format(Locale.US, requestContent, m_nChannelID+1, mConnectId, m_recordInfo.startTime.nYear, m_recordInfo.startTime.nMonth,
					m_recordInfo.startTime.nDay, m_recordInfo.startTime.nHour, m_recordInfo.startTime.nMinute, m_recordInfo.startTime.nSecond,
					m_recordInfo.endTime.nYear, m_recordInfo.endTime.nMonth, m_recordInfo.endTime.nDay, m_recordInfo.endTime.nHour, m_recordInfo.endTime.nMinute, m_recordInfo.endTime.nSecond,
					m_recordInfo.nDriveNo, m_recordInfo.nStartCluster, m_recordInfo.HInt, m_recordInfo.RecType, m_nDownloadByTime);
			
			// The body length is the String's character count. It equals the byte count only
			// because the formatted text is all ASCII.
			int len = requestContent.length();
			byte[] bys = new byte[len + ProtocolDefine.HEADER_LEN];
			
			bys[0] = (byte) ProtocolDefine.CMD_F4;
			
			System.arraycopy(requestContent.getBytes(), 0, bys, ProtocolDefine.HEADER_LEN, requestContent.length());
			// The body length is written at ProtocolDefine.OFF_BODY_LEN so the receiver knows how
			// many text bytes follow the header.
			ExtByte.DWORD(bys, ProtocolDefine.OFF_BODY_LEN, len);
			
			buf = bys;
		}
		
		return buf;
	}
	

}
