/*
 * Every callback here is keyed by the session's AV_HANDLE, except onRecordInfo, which takes a
 * window index instead.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.PlayEvent;

import java.util.List;

/** Player events of a live view, playback or talk session. */
public interface IPlayerEventListener {
	void onNotSupportedEncode(AV_HANDLE handle);

	/**
	 * This is the only callback in the interface that returns a value.
	 */
	int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam);

	void playBackFinish(AV_HANDLE handle);

	void onPlayEvent(AV_HANDLE handle, PlayEvent event);

	void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight);

	void onFrameLost(AV_HANDLE handle);

	void onRecordInfo(int nWindowIndex, AV_Time startTime, AV_Time endTime, List recordList);
}
