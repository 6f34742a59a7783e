/*
 * Entry point for the playback calls. Every method checks its handle and arguments, sets the last
 * error on a bad one, and otherwise passes the call to the matching session class. Device playback
 * runs in a CPlayBack that registers per channel in the login's COperateData. Local-file playback
 * runs in a CFilePlayBack. Both kinds are returned as the AV_HANDLE that later calls take. Record
 * lists go through a fresh CPlayBackByFile, and a download is started by the registered playback
 * whose file list holds the record.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;

/**
 * Playback of device records (CPlayBack) and of local files (CFilePlayBack), record lists and
 * record downloads. Each call checks the handle's kind; a wrong one sets AV_Invalid_Handle.
 */
public class CPlayBackFuncMdl extends CFuncMdl {
	/**
	 * A login handle must be a CDevice that is still connected; anything else, null included, sets
	 * AV_Invalid_Handle.
	 */
	private static boolean isDevice(AV_HANDLE hLogin) {
		if (!(hLogin instanceof CDevice) || ((CDevice) hLogin).isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		return true;
	}

	/**
	 * Only the two session types this module returns are accepted; null fails both instanceof
	 * tests and is refused.
	 */
	private static boolean isPlayback(AV_HANDLE hPlay) {
		if (hPlay instanceof CPlayBack || hPlay instanceof CFilePlayBack) {
			return true;
		}
		CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
		return false;
	}

	public AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLogin, AV_IN_PlayBackByTime in, AV_OUT_PlayBackByTime out) {
		if (!isDevice(hLogin)) {
			return null;
		}
		if (in == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
		CPlayBack playBack = new CPlayBack();
		if (playBack.playBackByTime(hLogin, in, out, this)) {
			return playBack;
		}
		// a start that failed after registering must not keep receiving the channel's data
		CDevice device = (CDevice) hLogin;
		// The playback is removed only when the channel's registered playback is this very object,
		// so a failed start never unregisters another session on the same channel.
		if (device.getOperateData() != null && device.getOperateData().getPlayback(in.nChannelID) == playBack) {
			device.getOperateData().removePlayback(playBack);
		}
		return null;
	}

	/**
	 * No device is involved, so there is no handle check. Any failure of playBackByFile is
	 * reported as AV_Illegal_Param, which replaces whatever error the session set.
	 */
	public AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile in, AV_OUT_PlayBackByFile out) {
		CFilePlayBack playBack = new CFilePlayBack();
		if (playBack.playBackByFile(in, out)) {
			return playBack;
		}
		CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		return null;
	}

	public boolean AV_GetPlayBackRecordList(AV_HANDLE hLogin, AV_IN_QueryRecordInfo in, AV_OUT_QueryRecordInfo out) {
		if (!isDevice(hLogin)) {
			return false;
		}
		if (in == null || out == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		// A new CPlayBackByFile serves each query.
		return new CPlayBackByFile().getPlaybackRecordList(hLogin, in, out, this);
	}

	/**
	 * Returns AV_Error on a bad handle or argument, and otherwise the session's own seek result.
	 */
	public int AV_SeekPlayBack(AV_HANDLE hPlay, AV_IN_Seek in, AV_OUT_Seek out) {
		if (!isPlayback(hPlay)) {
			return AVNetSDK.AV_Error;
		}
		// stuPlayPos is checked here so that neither session kind gets a null position.
		if (in == null || in.stuPlayPos == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return AVNetSDK.AV_Error;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).seekPlay(in, out);
		}
		return ((CFilePlayBack) hPlay).seekPlay(in, out);
	}

	public boolean AV_PausePlayBack(AV_HANDLE hPlay, AV_IN_Pause in, AV_OUT_Pause out) {
		if (!isPlayback(hPlay)) {
			return false;
		}
		if (in == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).pausePlayback(in.bPause);
		}
		return ((CFilePlayBack) hPlay).pausePlayback(in.bPause);
	}

	public void AV_StopPlayBack(AV_HANDLE hPlay) {
		if (!isPlayback(hPlay)) {
			return;
		}
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).stopPlayback();
		} else {
			((CFilePlayBack) hPlay).stopPlayback();
		}
	}

	/**
	 * nSpeed is passed on as given, with no range check here.
	 */
	public boolean AV_SetPlaySpeed(AV_HANDLE hPlay, int nSpeed) {
		if (!isPlayback(hPlay)) {
			return false;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).setPlaySpeed(nSpeed);
		}
		return ((CFilePlayBack) hPlay).setPlaySpeed(nSpeed);
	}

	/**
	 * A bad handle returns -1 instead of a speed.
	 */
	public int AV_getPlaySpeed(AV_HANDLE hPlay) {
		if (!isPlayback(hPlay)) {
			return -1;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).getPlaySpeed();
		}
		return ((CFilePlayBack) hPlay).getPlaySpeed();
	}

	public void AV_PlayOneFrame(AV_HANDLE hPlay) {
		if (!isPlayback(hPlay)) {
			return;
		}
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).playOneFrame();
		} else {
			((CFilePlayBack) hPlay).playOneFrame();
		}
	}

	public void AV_SetPlayOneFrameMode(AV_HANDLE hPlay, boolean bEnable) {
		if (!isPlayback(hPlay)) {
			return;
		}
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).setPlayOneFrameMode(bEnable);
		} else {
			((CFilePlayBack) hPlay).setPlayOneFrameMode(bEnable);
		}
	}

	/** The record is downloaded by the playback session of this login whose list holds it. */
	public boolean AV_StartDownloadFile(AV_HANDLE hLogin, RecordFileInfo info) {
		if (!isDevice(hLogin)) {
			return false;
		}
		CDevice device = (CDevice) hLogin;
		// Scans indexes 0 through channelcount inclusive, which is 0 to 4 on a 4-channel device.
		// The first playback whose list holds info does the download.
		for (int i = 0; i <= device.getDevInfo().channelcount; i++) {
			CPlayBack playBack = device.getOperateData().getPlayback(i);
			// contains compares with RecordFileInfo's equals. If no registered playback's list
			// matches, the loop ends and the call sets AV_Illegal_Param.
			if (playBack != null && playBack.getPlayBackFileList() != null && playBack.getPlayBackFileList().contains(info)) {
				return playBack.startDownloadFile(info);
			}
		}
		CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		return false;
	}

	/** hPlay: the playback session that downloads. */
	public boolean AV_StopDownloadFile(AV_HANDLE hPlay) {
		// Only a device playback downloads, so a CFilePlayBack handle is refused with
		// AV_Invalid_Handle.
		if (!(hPlay instanceof CPlayBack)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		return ((CPlayBack) hPlay).stopDownloadFile();
	}

	// A file is playable when the player opens it.
	public boolean AV_isFilePlayAble(String path) {
		if (path == null) {
			return false;
		}
		// The file is opened only as a probe and is closed straight away, so no player stays open.
		IPlayHandle handle = AVPlaySDK.openFile(path, false);
		if (handle == null) {
			return false;
		}
		AVPlaySDK.closeFile(handle);
		return true;
	}

	public void enableImageScale(AV_HANDLE hPlay, boolean bEnable) {
		// CPlayBack is tested first, so isPlayback and its error run only for other handles. A bad
		// handle sets AV_Invalid_Handle and nothing else happens.
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).enableImageScale(bEnable);
		} else if (isPlayback(hPlay)) {
			((CFilePlayBack) hPlay).enableImageScale(bEnable);
		}
	}

	public void enableRender(AV_HANDLE hPlay, boolean bEnable) {
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).enableRender(bEnable);
		} else if (isPlayback(hPlay)) {
			((CFilePlayBack) hPlay).enableRender(bEnable);
		}
	}

	/**
	 * path and nType are passed through unchecked.
	 */
	public boolean snapPicture(AV_HANDLE hPlay, String path, int nType) {
		if (!isPlayback(hPlay)) {
			return false;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).snapPicture(path, nType);
		}
		return ((CFilePlayBack) hPlay).snapPicture(path, nType);
	}

	public boolean startRecord(AV_HANDLE hPlay, AV_IN_StartRecord in, AV_OUT_StartRecord out) {
		if (!isPlayback(hPlay)) {
			return false;
		}
		// filePath is required for both session kinds, so it is checked once here.
		if (in == null || in.filePath == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		if (hPlay instanceof CPlayBack) {
			return ((CPlayBack) hPlay).startRecord(in);
		}
		return ((CFilePlayBack) hPlay).startRecord(in);
	}

	// The sessions' stopRecord gives no result: true means the handle was a playback.
	public boolean stopRecord(AV_HANDLE hPlay) {
		if (!isPlayback(hPlay)) {
			return false;
		}
		if (hPlay instanceof CPlayBack) {
			((CPlayBack) hPlay).stopRecord();
		} else {
			((CFilePlayBack) hPlay).stopRecord();
		}
		return true;
	}
}
