/*
 * Plays back and downloads recorded video for one device channel over a time range. playBackByTime
 * sets up the session, and a sub-connection when the protocol version is 6 or higher. It then
 * pages through the device's record list and turns it into RecordFileInfo entries, opens a player
 * stream when a view is given, and starts downloading the first file. Received packets reach
 * onData, which writes them to disk, hands them to a data listener, or feeds the player. OnEvent
 * moves on to the next file when one completes. m_stateLock guards the player handle and state,
 * and the object monitor guards the output stream and the file cursor.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.afk_device_info_type;
import com.mm.android.avnetsdk.protocolstack.DownloadFilePauseRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileSeekRequest;
import com.mm.android.avnetsdk.protocolstack.DownloadFileStopRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IInputDataListener;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the player's input and event listener interfaces, so the player reports its buffer
 * level and playback events back here. It also serves as the handle passed to every listener
 * callback.
 */
public class CPlayBack implements AV_HANDLE, IInputDataListener, IPlayListener
{
	private CDevice m_device = null;
	/**
	 * The caller's request, stored by playBackByTime. Most methods below dereference it, so they
	 * need playBackByTime to have run first.
	 */
	private AV_IN_PlayBackByTime m_playbackParam = null;
	private int m_nChannelID = 0;
	/**
	 * Sub-connection id. It stays -1 until playBackByTime creates a sub-connection on protocol
	 * version 6 or higher, and is then sent with pause, seek and download requests.
	 */
	private int m_nConnectID = -1;

	/**
	 * Stop until playback starts, Pause after the player rejects input, and Playing after
	 * notifyInputData resumes the network. Read and written under m_stateLock.
	 */
	private PlayerState m_playerState = PlayerState.Stop;
	private final Object m_stateLock = new Object();
	private IPlayHandle m_hPlayHandle = null;
	/**
	 * The entry of m_lstFileInfo now being downloaded. OnEvent looks up its position in the list
	 * to pick the next file.
	 */
	private RecordFileInfo m_curFileInfo = null;
	private List m_lstFileInfo = null;
	/**
	 * Open destination when FilePath is set. In one-file mode a single stream covers the whole
	 * range; otherwise each record file gets its own stream.
	 */
	private FileOutputStream m_output = null;
	private String m_filePath = null;
	private boolean m_bOneFile = false;
	/**
	 * Set when the last file has finished downloading and cleared by seekPlay. Together with an
	 * empty player buffer it triggers playBackFinish.
	 */
	private boolean m_bAllDown = false;

	/**
	 * Time of the last resume request sent from notifyInputData, used to keep those requests at
	 * least one second apart.
	 */
	private long mSendTimeMillis = 0;

	/**
	 * Taken from pUserParam when it holds an Integer, and passed to the player listener's
	 * onRecordInfo.
	 */
	private int mWindowIndex;
	
	/**
	 * Decides whether the device supports the newer record query and caches the answer in the
	 * device info. The value -1 means not yet known, so system info is queried and 0x03
	 * (supported) or 0 is stored; a cached 0x03 returns true. If the system info query fails,
	 * nothing is cached and the device is asked again on the next call.
	 */
	private boolean SearchRecordProtocol(AV_HANDLE hDevice)
	{
		CDevice device = (CDevice) hDevice;
		int nType = device.getInfo(afk_device_info_type.dit_recordprotocol_type);

		if (-1 == nType)
		{
			AV_IN_SysInfo pInParam = new AV_IN_SysInfo();
			AV_OUT_SysInfo pOutParam = new AV_OUT_SysInfo();
 
			pInParam.nType = SysInfoRequest.TYPE_DEVICE_PICTURE;

			boolean bRet = CManager.instance().getSysInfoMdl().getSystemInfo(hDevice, pInParam, pOutParam); 
			if (bRet)
			{
				RecordEnable p = (RecordEnable) pOutParam.val;

				if (null != p && 1 == p.isSupportNewA5Query)
				{
					device.setInfo(afk_device_info_type.dit_recordprotocol_type, 0x03);
					return true;
				}
				else
				{
					device.setInfo(afk_device_info_type.dit_recordprotocol_type, 0);
					return false;
				}
			}
		}
		else if (0x03 == nType)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * After this, m_lstFileInfo is null, so getPlayBackFileList returns null and methods that walk
	 * the list need a new playBackByTime first.
	 */
	private void clear()
	{
		if (null != m_lstFileInfo)
		{
			m_lstFileInfo.clear();
			m_lstFileInfo = null;
			System.gc();
		}
	}
	
	/**
	 * Creates every directory named in strPath up to its last "/", one level per recursive call.
	 * The part after the last slash is treated as a file name and is not created. Example
	 * "a/b/x.jpg": "a" is made, the rest "b/x.jpg" still holds a slash, so "a/b" is made, and
	 * "x.jpg" ends it. A single leading slash is skipped. Returns false when there is no slash or
	 * a mkdir fails.
	 */
	private boolean createFilePath(File parent, String strPath)
	{
		int nIndex = strPath.indexOf("/");
		if (nIndex == -1)
		{
			return false;
		}
		else if (nIndex == 0)
		{
			strPath = strPath.substring(nIndex + 1, strPath.length());
			nIndex = strPath.indexOf("/");
		}
		String strTemp = strPath.substring(0, nIndex);
		File file;
		if (null == parent)
		{
			file = new File(strTemp);
		}
		else
		{
			file = new File(parent.getPath() + "/" + strTemp);
		}
		if (!file.exists())
		{
			if (!file.mkdir())
			{
				return false;
			}
		}
		// When the slash is the last character nothing remains, so recursion stops here.
		if (nIndex < strPath.length() - 1)
		{
			String strRest = strPath.substring(nIndex + 1, strPath.length());
			// The rest names a deeper directory only when it still holds a "/".
			if (strRest.indexOf("/") != -1 && !createFilePath(file, strRest))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Difference in seconds between stuPos and the file's start time, used as the seek offset
	 * inside that file.
	 */
	private int getFileOffsetTime(RecordFileInfo fileInfo, AV_Time stuPos)
	{
		return ProtocolDefine.getDifSeconds(stuPos, fileInfo.startTime);
	}
	
	/**
	 * Returns the first file, in list order, whose start and end times both enclose stuPos.
	 * Failing that, it returns the first file starting after stuPos, so a position in a gap jumps
	 * ahead. Example: with files 10:00–10:30 and 11:00–11:30, a position of 10:45 gives the second
	 * file. Returns null when stuPos lies after every file.
	 */
	private RecordFileInfo getRecordFileInfoByTime(AV_Time stuPos)
	{
		RecordFileInfo retFileInfo = null;
		for (Object tmpObj : m_lstFileInfo)
		{
			RecordFileInfo tmpInfo = (RecordFileInfo) tmpObj;
			int nStart = ProtocolDefine.timeCmp(tmpInfo.startTime, stuPos);
			int nEnd = ProtocolDefine.timeCmp(tmpInfo.endTime, stuPos);
			if (nStart <= 0 && nEnd >= 0)
			{
				retFileInfo = tmpInfo;
				break;
			}
		}
		if (null == retFileInfo) 
		{
			for (Object tmpObj : m_lstFileInfo)
			{
				RecordFileInfo tmpInfo = (RecordFileInfo) tmpObj;
				if (ProtocolDefine.timeCmp(tmpInfo.startTime, stuPos) > 0)
				{
					retFileInfo = tmpInfo;
					break;
				}
			}
		}

		return retFileInfo;
	}

	/**
	 * Sends a pause or resume request for the channel. Returns true only when pushOperate returns
	 * 0, and false when the device is absent or disconnected. From protocol version 6 on, the
	 * request also carries the version and the sub-connection id.
	 */
	private boolean pauseNetwork(boolean bPause)
	{
		boolean b = false;
		if (m_device != null && !m_device.isDisConnect())
		{
			DownloadFilePauseRequest req = new DownloadFilePauseRequest();
			req.setChannelID(m_playbackParam.nChannelID);
			req.setPause(bPause);

			if (m_device != null && m_device.getDevInfo() != null && m_device.getDevInfo().protocol_version >= 6)
			{
				req.mProtocalVer = m_device.getDevInfo().protocol_version;
				req.mConnectId = m_nConnectID;
			}

			COperate op = new COperate();
			op.setSendPDU(req);
			int nRet = m_device.pushOperate(op);
			if (nRet == 0)
			{
				b = true;
			}
		}

		return b;
	}

	/**
	 * 发送seek命令
	 * 
	 * @param nOffsetTime
	 *            - 偏移时间
	 * @param nOffsetByte
	 *            - 偏移字节
	 * @return
	 */
	private boolean sendSeek(int nOffsetTime, int nOffsetByte)
	{
		DownloadFileSeekRequest req = new DownloadFileSeekRequest();
		req.m_nChannelID = this.m_nChannelID;
		req.m_nConnectID = m_nChannelID;
		if (m_device != null && m_device.getDevInfo() != null && m_device.getDevInfo().protocol_version >= 6)
		{			
			req.m_nConnectID = m_nConnectID;
		}
		
		req.m_nOffsetByte = nOffsetByte;
		req.m_nOffsetTime = nOffsetTime;
		req.m_nProtocolVersion = m_device.getDevInfo().protocol_version;

		COperate firstOp = new COperate();
		firstOp.setSendPDU(req);
		int nRet = this.m_device.pushOperate(firstOp);
		return nRet >= 0;
	}

	/**
	 * Rebuilds m_lstFileInfo in place rather than replacing it, so a list returned earlier by
	 * getPlayBackFileList sees the new entries. Entries with nAudioOrVideo 0 get RecType 0x04; all
	 * other fields and both times are copied as they are.
	 */
	private void transformDIRINFO2(List lstFileInfo)
	{
		if (null == m_lstFileInfo)
		{
			m_lstFileInfo = new LinkedList();
		}
		this.m_lstFileInfo.clear();

		for (Object tmpObj : lstFileInfo)
		{
			DIRINFO2 tmpDirInfo = (DIRINFO2) tmpObj;
			RecordFileInfo tmpInfo = new RecordFileInfo();

			tmpInfo.nCardNo = tmpDirInfo.nCardNo;
			tmpInfo.nAudioOrVideo = tmpDirInfo.nAudioOrVideo;
			tmpInfo.alarm = tmpDirInfo.alarm;
			tmpInfo.nFileSize = tmpDirInfo.nFileSize;
			tmpInfo.nStartCluster = tmpDirInfo.nStartCluster;
			tmpInfo.nDriveNo = tmpDirInfo.nDriveNo;
			tmpInfo.HInt = tmpDirInfo.HInt;
			tmpInfo.ImportantRecID = tmpDirInfo.ImportantRecID;
			tmpInfo.RecType = tmpDirInfo.nAudioOrVideo == 0 ? (byte)0x04 : tmpDirInfo.RecType;
			tmpInfo.startTime.nYear = tmpDirInfo.nSYear;
			tmpInfo.startTime.nMonth = tmpDirInfo.nSMonth;
			tmpInfo.startTime.nDay = tmpDirInfo.nSDay;
			tmpInfo.startTime.nHour = tmpDirInfo.nSHour;
			tmpInfo.startTime.nMinute = tmpDirInfo.nSMin;
			tmpInfo.startTime.nSecond = tmpDirInfo.nSSec;

			tmpInfo.endTime.nYear = tmpDirInfo.nEYear;
			tmpInfo.endTime.nMonth = tmpDirInfo.nEMonth;
			tmpInfo.endTime.nDay = tmpDirInfo.nEDay;
			tmpInfo.endTime.nHour = tmpDirInfo.nEHour;
			tmpInfo.endTime.nMinute = tmpDirInfo.nEMin;
			tmpInfo.endTime.nSecond = tmpDirInfo.nESec;

			this.m_lstFileInfo.add(tmpInfo);
		}
	}

	/**
	 * Message 0 means the current file has finished downloading. Runs under the object monitor,
	 * like stopPlayback's close, so the output stream is not closed twice at once.
	 */
	public void OnEvent(int nMsgID, Object arg)
	{
		synchronized (this)
		{ // 下载完成
			if (nMsgID == 0)
			{
				// In one-file mode a video stream stays open so the next file is appended to it.
				// Pictures, or per-file mode, close the stream now.
				if (m_curFileInfo.nAudioOrVideo == 0 || !m_bOneFile)
				{
					try
					{
						if (null != m_output)
						{
							m_output.flush();
							m_output.close();
							m_output = null;
						}

					} catch (IOException e)
					{
						e.printStackTrace();
					}

				}

				int nTotalSize = m_lstFileInfo.size();
				int nIndex = m_lstFileInfo.indexOf(m_curFileInfo);
				m_curFileInfo.bDownloadFinished = true;
				
				int nProtocolVersion = 5;
				if (m_device != null && m_device.getDevInfo() != null)
				{
					nProtocolVersion = m_device.getDevInfo().protocol_version;
				}
				
				//当前录像文件完成，请求服务器停止数据传输
				CFileDownload fileDown = new CFileDownload(m_device, 0, m_curFileInfo, m_nChannelID, nProtocolVersion, m_nConnectID);
				fileDown.stopDownload();

				if (null != m_playbackParam.downLoadListener)
				{
					// Progress is one-based. Example: finishing the third of five files reports
					// (5, 3).
					m_playbackParam.downLoadListener.onDownPos(nTotalSize, nIndex + 1);
				}

				// Last file done: the transfer stops, output is closed, and m_bAllDown lets
				// notifyInputData report the end once the player buffer drains.
				if (nIndex >= nTotalSize - 1)
				{
					stopDownloadFile();
					if (null != m_output)
					{
						try
						{
							m_output.flush();
							m_output.close();
							m_output = null;
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					m_bAllDown = true;
				}
				else
				{
					m_curFileInfo = (RecordFileInfo) m_lstFileInfo.get(nIndex + 1);
					// Without bAutoDown the cursor advances but the next file is left for the
					// caller to start.
					if (m_playbackParam.bAutoDown)
					{
						startDownloadFile(m_curFileInfo);
					}
				}
			}
		}
	}

	public boolean closeAudio()
	{
		boolean b = false;
		if (null != m_hPlayHandle)
		{
			b = AVPlaySDK.closeAudio(m_hPlayHandle);
		}

		return b;
	}

	public void enableImageScale(boolean bScale)
	{
		AVPlaySDK.EnableImageScale(m_hPlayHandle, bScale);
	}

	public void enableRender(boolean bEnable)
	{
		AVPlaySDK.enableRender(m_hPlayHandle, bEnable);
	}

	public int getChannelID()
	{
		return this.m_nChannelID;
	}

	public List getPlayBackFileList()
	{
		return m_lstFileInfo;
	}

	/**
	 * Returns -1 when there is no player handle, as with no view or after stopPlayback.
	 */
	public int getPlaySpeed()
	{
		int nSpeed = -1;
		if (null != m_hPlayHandle)
		{
			nSpeed = AVPlaySDK.getPlaySpeed(m_hPlayHandle);
		}

		return nSpeed;
	}

	/**
	 * Returns the device's DIRINFO2 entries within the requested range, or null with the last
	 * error set on timeout or bad parameters. It uses m_device and m_playbackParam, so
	 * playBackByTime must set them before calling it. The session is set up, plus a sub-connection
	 * on protocol version 6 or higher, before the query pages are sent.
	 */
	public List getPlaybackFileList(AV_HANDLE hDevice, AV_IN_PlayBackByTime pInParam, AV_OUT_PlayBackByTime pOutParam,
			CPlayBackFuncMdl playBackFuncMdl)
	{
		List lstRet = null;

		CDevice device = (CDevice) hDevice;

		Afk_connect_param_t param = new Afk_connect_param_t();
		param.nConnType = 0x00;
		param.nInterfaceType = 0x01;
		param.nChannel = pInParam.nChannelID;

		if (!CManager.instance().getConfigMdl()
				.SetupSession(this.m_device, pInParam.nChannelID, param))
		{
			return null;
		}

		if (m_device != null && m_device.getDevInfo() != null && m_device.getDevInfo().protocol_version >= 6)
		{
			boolean bRet = CManager.instance().getDeviceMdl().createOneSubConnect(this.m_device, param, param.nConnectID, true, null);
			if (!bRet)
			{
				return null;
			}
			m_nConnectID = param.nConnectID;
		}

		/*
		 * 判断参数是否合法 1开始时间、结束时间合法 2通道号合法
		 */
		if (pInParam == null
				|| pInParam.stuStartTime == null
				|| pInParam.stuEndTime == null
				|| pInParam.nChannelID < 0
				|| (pInParam.nChannelID > device.getDevInfo().channelcount && 0xFF != pInParam.nChannelID))
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}

		boolean bSupportNewQueryA5 = false;
		if (9 == pInParam.nRecordType)
		{
			bSupportNewQueryA5 = SearchRecordProtocol(hDevice);
		}

		lstRet = new LinkedList();
		boolean bFinished = false;
		boolean bFirstQuery = true;
		AV_Time stuStartTime = pInParam.stuStartTime;
		AV_Time stuEndTime = pInParam.stuEndTime;
		while (!bFinished)
		{
			SearchRecordRequest queryReq = new SearchRecordRequest();
			queryReq.setParam(stuStartTime, stuEndTime, pInParam.nChannelID, pInParam.nRecordType, pInParam.nSubType,
					bFirstQuery ? 0 : 1, true, bSupportNewQueryA5);

			COperate objOpe = new COperate(OpType.REQ_SEARCH_RECORD);
			objOpe.setSendPDU(queryReq);
			SearchRecordResponse queryResp = new SearchRecordResponse();
			objOpe.setRecvPDU(queryResp);
			int nRet = playBackFuncMdl.pushOperate(device, objOpe, CManager.instance().getNetWorkParam().nWaitTime);
			if (nRet != 0)
			{
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return null;
			}
			queryResp = (SearchRecordResponse) objOpe.getRecvPDU();
			DIRINFO2[] dirInfo2s = queryResp.m_searchResult;

			int nLen = dirInfo2s.length;
			// A page with fewer than 16 entries is the last one. Example: 40 records arrive as
			// pages of 16, 16 and 8, and the third ends the loop. With exactly 32 records, a third
			// request returns 0 entries and ends it.
			if (nLen < 16)
			{
				bFinished = true;
			}
			for (int i = 0; i < nLen; i++)
			{
				AV_Time endTime = new AV_Time(dirInfo2s[i].nEYear,
						dirInfo2s[i].nEMonth,
						dirInfo2s[i].nEDay, dirInfo2s[i].nEHour,
						dirInfo2s[i].nEMin, dirInfo2s[i].nESec, 0);
				AV_Time startTime = new AV_Time(dirInfo2s[i].nSYear,
						dirInfo2s[i].nSMonth,
						dirInfo2s[i].nSDay, dirInfo2s[i].nSHour,
						dirInfo2s[i].nSMin, dirInfo2s[i].nSSec, 0);

				// Stops at the first entry that starts after the requested end or ends before the
				// requested start. Entries after it in the same page are dropped.
				if (ProtocolDefine.timeCmp(pInParam.stuEndTime, startTime) < 0
						|| ProtocolDefine.timeCmp(pInParam.stuStartTime,
							endTime) > 0)
				{
					bFinished = true;
					break;
				}
				// Entries whose end precedes their start are skipped. For record type 9, only
				// entries with nAudioOrVideo 0 are kept.
				if (ProtocolDefine.timeCmp(endTime, startTime) >= 0)
				{
					if(9 == m_playbackParam.nRecordType)					
					{
						//camera snap
						if (0 == dirInfo2s[i].nAudioOrVideo)
						{
							lstRet.add(dirInfo2s[i]);
						}
					}
					else
					{
						lstRet.add(dirInfo2s[i]);
					}
				}

				// The next page starts from this entry's end time. Entries dropped by the filters
				// above still move this cursor.
				stuStartTime = endTime;
				bFirstQuery = false;
			}
		}

		return lstRet;
	}

	/**
	 * The player reports how much buffered data remains. An empty buffer after the last download
	 * reports the end of playback.
	 */
	@Override
	public void notifyInputData(int bufRemain)
	{
		if (bufRemain <= 0 && m_bAllDown && m_playbackParam != null && null != m_playbackParam.playerEventListener)
		{
			// 回放结束
			m_playbackParam.playerEventListener.playBackFinish(this);
			return;
		}
		synchronized (m_stateLock)
		{
			if (m_playerState == PlayerState.Playing)
			{
				// While playing with 1000 or less left, resume requests are sent at most once a
				// second. Example: calls at 0 ms, 500 ms and 1200 ms send requests only at 0 and
				// 1200 ms.
				if (bufRemain <= 1000)
				{
					long nSystemTime = System.currentTimeMillis();
					if (nSystemTime - mSendTimeMillis > 1000)
					{
						pauseNetwork(false);
						mSendTimeMillis = nSystemTime;
					}
				}				
			}
			else
			{
				// Any state other than Playing, such as Pause after inputData refused data,
				// resumes the network at once and switches to Playing.
				pauseNetwork(false);
				m_playerState = PlayerState.Playing;
			}
		}
	}

	/**
	 * Routes one received packet whose first HEADER_LEN bytes are a protocol header. File mode
	 * writes only the payload. With no view, the whole packet, header included, goes to the data
	 * listener unless stopped. Otherwise the payload feeds the player. Returns 0 except when the
	 * listener's value is passed back.
	 */
	public int onData(byte[] pData, int nLen)
	{
		if (null != m_filePath)
		{
			try
			{
				if (null != m_output)
				{
					m_output.write(pData, ProtocolDefine.HEADER_LEN, nLen - ProtocolDefine.HEADER_LEN);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (m_playbackParam.playView == null)
			{
				synchronized (m_stateLock)
				{
					if (m_playerState == PlayerState.Stop)
					{
						return 0;
					}
				}
				if (null != m_playbackParam.dataListener)
				{
					return m_playbackParam.dataListener.onData(this, pData, 0, nLen, null, m_playbackParam.pUserParam);
				}
			}
			synchronized (m_stateLock)
			{
				if (m_playerState != PlayerState.Stop && (nLen - ProtocolDefine.HEADER_LEN) > 0)
				{
					if (!AVPlaySDK.inputData(m_hPlayHandle, pData, ProtocolDefine.HEADER_LEN, nLen - ProtocolDefine.HEADER_LEN))
					{
						// The player refused the data, so the device is paused until
						// notifyInputData sees room again and resumes it.
						pauseNetwork(true);
						m_playerState = PlayerState.Pause;
					}
				}

			}

		}
		return 0;
	}

	public void onDisConnect()
	{
		if (m_playbackParam != null && null != m_playbackParam.netWorkListener)
		{
			m_playbackParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}

	@Override
	public int onLostFrame(IPlayHandle phWnd)
	{
		if (m_playbackParam != null && null != m_playbackParam.playerEventListener)
		{
			m_playbackParam.playerEventListener.onFrameLost(this);
		}

		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle phWnd)
	{
		if (m_playbackParam != null && null != m_playbackParam.playerEventListener)
		{
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}

		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle phWnd, int screen, int total, int playpos)
	{
		int nRet = 0;
		// Converts the player's position to a wall-clock time. At or past the end of the last file
		// it reports completion; otherwise it returns the listener's onPlayPos result. The file
		// list must be non-empty.
		AV_Time pCurTime = ProtocolDefine.getAV_Time(playpos);

		if (ProtocolDefine.timeCmp(
				pCurTime,
				((RecordFileInfo) (m_lstFileInfo.get(m_lstFileInfo.size() - 1))).endTime) >= 0
				&& null != m_playbackParam
				&& m_playbackParam.playerEventListener != null)
		{
			m_playbackParam.playerEventListener.playBackFinish(this);
		}
		else
		{
			AV_PlayPosInfo curTime = new AV_PlayPosInfo();
			curTime.curTime = pCurTime;
			if (null != m_playbackParam.playerEventListener)
				nRet = m_playbackParam.playerEventListener.onPlayPos(this, curTime, m_playbackParam.pUserParam);
		}

		return nRet;
	}

	@Override
	public int onPlayStatus(PlayEvent enEvent)
	{
		// Only the SD-card-full event is passed on; every other event is ignored.
		if (enEvent.SDCardFull)
		{
			if (null != m_playbackParam && null != m_playbackParam.playerEventListener)
			{
				m_playbackParam.playerEventListener.onPlayEvent(this, enEvent);
			}
		}

		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle phWnd, int nNewWidth, int nNewHeight)
	{
		if (m_playbackParam != null && null != m_playbackParam.playerEventListener)
		{
			m_playbackParam.playerEventListener.onResolutionChange(this, nNewWidth, nNewHeight);
		}

		return 0;
	}

	public boolean openAudio()
	{
		boolean b = false;
		if (null != m_hPlayHandle)
		{
			b = AVPlaySDK.openAudio(m_hPlayHandle);
		}

		return b;
	}

	public boolean pausePlayback(boolean bPause)
	{
		// Pauses or resumes both the network and the player together.
		return pausePlayback(bPause, bPause);
	}

	/**
	 * 实现暂停回放
	 * 
	 * @param bPasueNet
	 *            - 是否暂停网络数据，true为暂停，false为恢复
	 * @param bPausePlay
	 *            - 是否暂停播放，true为暂停，false为恢复
	 * @return
	 */
	public boolean pausePlayback(boolean bPasueNet, boolean bPausePlay)
	{
		// The player is touched only when a view exists. The result reflects only the network
		// request, and the method returns false without touching the player when the device is
		// disconnected.
		boolean b = false;
		if (m_device != null && !m_device.isDisConnect())
		{
			if (null != m_playbackParam.playView)
			{
				AVPlaySDK.pause(m_hPlayHandle, bPausePlay);
			}

			b = pauseNetwork(bPasueNet);
		}

		return b;
	}

	public boolean playBackByTime(AV_HANDLE hDevice, AV_IN_PlayBackByTime pInParam, AV_OUT_PlayBackByTime pOutParam,
			CPlayBackFuncMdl playBackMdl)
	{
		synchronized (this)
		{
			// Stored before getPlaybackFileList, which reads both fields.
			m_device = (CDevice) hDevice;
			m_playbackParam = pInParam;
			
			try
			{
				if (null != pInParam.pUserParam)
				{
					mWindowIndex = (Integer)pInParam.pUserParam;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			m_filePath = m_playbackParam.FilePath;
			m_bOneFile = m_playbackParam.bOneFile;

			List lstRet = null;
			try
			{
				lstRet = getPlaybackFileList(hDevice, pInParam, pOutParam, playBackMdl);
				if (null == lstRet)
				{
					return false;
				}
				if (0 == lstRet.size())
				{
					CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
					return false;
				}
				transformDIRINFO2(lstRet);
				DIRINFO2 startInfo = (DIRINFO2) lstRet.get(0);
				DIRINFO2 endInfo = (DIRINFO2) lstRet.get(lstRet.size() - 1);

				// The reported range runs from the first entry's start to the last entry's end.
				AV_Time startTime = new AV_Time(startInfo.nSYear, startInfo.nSMonth, startInfo.nSDay,
						startInfo.nSHour, startInfo.nSMin, startInfo.nSSec, 0);
				AV_Time endTime = new AV_Time(endInfo.nEYear, endInfo.nEMonth, endInfo.nEDay, endInfo.nEHour,
						endInfo.nEMin, endInfo.nESec, 0);
				if (null != pInParam.playerEventListener)
				{
					pInParam.playerEventListener.onRecordInfo(mWindowIndex, startTime, endTime, m_lstFileInfo);
				}

				if (null != pInParam.downLoadListener)
				{
					pInParam.downLoadListener.onRecordInfo(pInParam.pUserParam, startTime, endTime, m_lstFileInfo);
				}
				lstRet.clear();
				lstRet = null;

				System.gc();

			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				CManager.instance().setLastError(AVNetSDK.AV_OUT_OF_MEMORY);
				if (null != lstRet)
				{
					lstRet.clear();
					System.gc();
				}
				return false;
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			m_nChannelID = pInParam.nChannelID;
			CDevice device = (CDevice) hDevice;
			// Adds this playback to the device's operate data.
			device.getOperateData().addPlayback(this);
			device.getOperateData().setDevice(device);

			m_curFileInfo = (RecordFileInfo) m_lstFileInfo.get(0);
			if (this.m_playbackParam.playView != null)
			{
				m_hPlayHandle = AVPlaySDK.openStream(null, 500, 1, false, this);
				if (m_hPlayHandle == null)
				{
					return false;
				}
				if (!AVPlaySDK.play(m_hPlayHandle, this.m_playbackParam.playView, this))
				{
					AVPlaySDK.closeStream(m_hPlayHandle);
					m_hPlayHandle = null;
					return false;
				}

			}
			else
			{
				// Without a view no player will call notifyInputData, so the state is set to
				// Playing here; otherwise onData would drop every packet while the state is Stop.
				m_playerState = PlayerState.Playing;
			}

			// Without bAutoDown nothing is downloaded until the caller starts a file.
			if (this.m_playbackParam.bAutoDown)
			{
				if (!startDownloadFile((RecordFileInfo) m_lstFileInfo.get(0)))
				{
					CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
					return false;
				}
			}

			return true;
		}
	}

	public void playOneFrame()
	{
		if (this.m_playbackParam.playView != null)
		{
			AVPlaySDK.playOneFrame(m_hPlayHandle);
		}
	}

	/**
	 * Seeks to pInParam.stuPlayPos while the network and player are paused. Returns 2 when no file
	 * covers or follows the position, and 0 otherwise, including when the device is disconnected.
	 */
	public int seekPlay(AV_IN_Seek pInParam, AV_OUT_Seek pOutParam)
	{
		int ret = 0;
		if (m_device != null && !m_device.isDisConnect())
		{

			this.pausePlayback(true, true);

			AV_Time stuPos = pInParam.stuPlayPos;

			// Cleared so an empty buffer right after the seek is not taken as the end of playback.
			m_bAllDown = false;
			// find the file for the target position
			RecordFileInfo nextFile = getRecordFileInfoByTime(stuPos);
			if (null == nextFile)
			{
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				this.pausePlayback(false, false);
				ret = 2;
			}
			else
			{
				int nOffsetTime = getFileOffsetTime(nextFile, stuPos);

				// 同一文件
				if (nextFile == m_curFileInfo)
				{
					// For the same file, the download restarts only if it had already finished; a
					// running transfer just receives the seek.
					if (nextFile.bDownloadFinished)
					{
						nextFile.bDownloadFinished = false;
						startDownloadFile(nextFile);
					}
				}
				else
				{
					boolean bResult = startDownloadFile(nextFile);
					if (bResult)
					{
						m_curFileInfo = nextFile;
					}
				}
				// send Seek pdu
				sendSeek(nOffsetTime, -1);

				if (this.m_playbackParam.playView != null)
				{
					AVPlaySDK.setPlayPos(m_hPlayHandle, 0);
				}

				this.pausePlayback(false, false);
			}
		}
		return ret;
	}

	public void setPlayOneFrameMode(boolean bEnable)
	{
		if (this.m_playbackParam.playView != null)
		{
			AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, bEnable);
		}
	}

	public boolean setPlaySpeed(int nSpeed)
	{
		boolean b = false;
		if (null != m_hPlayHandle)
		{
			b = AVPlaySDK.setPlaySpeed(m_hPlayHandle, nSpeed);
		}

		return b;
	}

	public boolean snapPicture(String filePath, int nFilePicNum)
	{
		// Parent directories are created first, and the result of that is ignored.
		createFilePath(null, filePath);
		return AVPlaySDK.snapPicture(this.m_hPlayHandle, filePath, nFilePicNum);
	}

	/**
	 * 开始下载文件<br>
	 * 文件和下载时的参数相关;
	 * 
	 * @param fileInfo
	 *            录像文件的信息
	 * @return
	 */
	public boolean startDownloadFile(RecordFileInfo fileInfo)
	{
		boolean b = false;
		if (m_device != null && !m_device.isDisConnect())
		{
			int nProtocolVersion = 5;
			if (m_device != null && m_device.getDevInfo() != null)
			{
				nProtocolVersion = m_device.getDevInfo().protocol_version;
			}

			CFileDownload fileDown = new CFileDownload(m_device, 0, fileInfo, m_nChannelID, nProtocolVersion, m_nConnectID);
			if (!fileDown.stopDownload())
			{
				return b;
			}
			m_curFileInfo = fileInfo;
			if (null != m_filePath)
			{
				try
				{
					if (!createFilePath(null, m_filePath))
					{
						return false;
					}

					if (m_bOneFile)
					{
						if (null == m_output)
						{
							String fileName = m_filePath + m_playbackParam.stuStartTime.toString() + ".dav";
							m_output = new FileOutputStream(fileName);
						}
					}
					else
					{
						String strTailName = ".dav";
						if (0x00 == fileInfo.nAudioOrVideo)						{strTailName = ".jpg";}
                        else if (0x10== fileInfo.nAudioOrVideo)                        {strTailName = ".dav";}

						String fileName = m_filePath + fileInfo.startTime.toString() + strTailName;
						// A file still being written, as when seeking to another record, is closed first.
						if (null != m_output)
						{
							m_output.close();
						}
						m_output = null;
						m_output = new FileOutputStream(fileName);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			b = m_filePath == null;
			b = fileDown.startDownload(b);
		}

		return b;
	}

	public boolean startRecord(AV_IN_StartRecord pInParam)
	{
		boolean b = false;
		if (m_hPlayHandle != null)
		{
			createFilePath(null, pInParam.filePath);
			b = AVPlaySDK.startRecord(m_hPlayHandle, pInParam.filePath);
		}

		return b;
	}

	/**
	 * 停止下载文件
	 * 
	 * @return
	 */
	public boolean stopDownloadFile()
	{
		boolean b = false;
		if (m_device != null && !m_device.isDisConnect())
		{
			int nProtocolVersion = 5;
			if (m_device != null && m_device.getDevInfo() != null)
			{
				nProtocolVersion = m_device.getDevInfo().protocol_version;
			}
			
			// No file info is given; this only stops the channel's transfer.
			CFileDownload fileDown = new CFileDownload(m_device, 0, null, m_nChannelID, nProtocolVersion, m_nConnectID);
			b = fileDown.stopDownload();
		}

		return b;
	}

	/**
	 * Stops recording first, while the player handle still exists. It then ends the transfer,
	 * leaves the device's playback set, and drops the sub-connection on version 6 or higher. The
	 * player is closed under m_stateLock so onData cannot feed a closed handle. Output is closed
	 * under the object monitor shared with OnEvent. Finally the file list is cleared.
	 */
	public void stopPlayback()
	{
		stopRecord();

		if (m_device != null && !m_device.isDisConnect())
		{
			DownloadFileStopRequest req = new DownloadFileStopRequest();
			req.m_nChannelID = m_nChannelID;
			COperate firstOp = new COperate();
			firstOp.setSendPDU(req);
			m_device.pushOperate(firstOp);

			m_device.getOperateData().removePlayback(this);

			// 停止数据通道
			if (m_device != null && m_device.getDevInfo() != null && m_device.getDevInfo().protocol_version >= 6)
			{
				m_device.removeSubTcpSocket(m_nConnectID);
			}

		}

		if (null != m_playbackParam.playView)
		{
			synchronized (m_stateLock)
			{
				AVPlaySDK.stop(m_hPlayHandle);
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
				m_playerState = PlayerState.Stop;
			}
		}

		// A download still writing is cut off here, so its file is closed.
		synchronized (this)
		{
			try
			{
				if (null != m_output)
				{
					m_output.close();
					m_output = null;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		clear();
	}

	/**
	 * 停止录像
	 */
	public void stopRecord()
	{
		if (m_hPlayHandle != null)
		{
			AVPlaySDK.stopRecord(m_hPlayHandle);
		}
	}
}
