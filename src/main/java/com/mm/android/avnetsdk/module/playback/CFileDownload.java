package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStartRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;

/**
 * Asks a device to start or stop sending one recorded file on a channel. The data itself comes
 * back as 0xBB packets to whoever is registered for the channel.
 */
public class CFileDownload {
	private CDevice m_device;
	private int m_nCutFrameRate;
	private RecordFileInfo m_fileInfo;
	private int m_nChannelID;
	private int m_nProtocolVersion;
	private int m_nConnectID;

	/**
	 * fileInfo may be null when the object only stops a download.
	 */
	public CFileDownload(CDevice device, int nCutFrameRate, RecordFileInfo fileInfo, int nChannelID,
			int nProtocolVersion, int nConnectID) {
		m_device = device;
		m_nCutFrameRate = nCutFrameRate;
		m_fileInfo = fileInfo;
		m_nChannelID = nChannelID;
		m_nProtocolVersion = nProtocolVersion;
		m_nConnectID = nConnectID;
	}

	/**
	 * bByTime: the stream is played as it comes, so the device sends it from the file's start
	 * time; false asks for the file as stored, to be saved whole.
	 */
	public boolean startDownload(boolean bByTime) {
		if (m_device == null || m_device.isDisConnect() || m_fileInfo == null) {
			return false;
		}
		DownloadFileStartRequest req = new DownloadFileStartRequest();
		req.m_nChannelID = m_nChannelID;
		req.m_recordInfo = m_fileInfo;
		req.mProtocalVer = m_nProtocolVersion;
		req.mConnectId = m_nConnectID;
		req.m_nDownloadByTime = bByTime ? 1 : 0;
		req.m_byteCutFrameRate = (byte) m_nCutFrameRate;
		COperate op = new COperate();
		op.setSendPDU(req);
		return m_device.pushOperate(op) == 0;
	}

	/**
	 * Also sent when nothing runs on the channel (before every start), which the device ignores.
	 */
	public boolean stopDownload() {
		if (m_device == null || m_device.isDisConnect()) {
			return false;
		}
		DownloadFileStopRequest req = new DownloadFileStopRequest();
		req.m_nChannelID = m_nChannelID;
		req.m_nProtocolVersion = m_nProtocolVersion;
		req.m_nConnectID = m_nConnectID;
		COperate op = new COperate();
		op.setSendPDU(req);
		return m_device.pushOperate(op) == 0;
	}
}
