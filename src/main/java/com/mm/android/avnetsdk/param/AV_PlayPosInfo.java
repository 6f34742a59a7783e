/*
 * Start, current and end times of a playback, as IPlayerEventListener.onPlayPos receives them.
 */
package com.mm.android.avnetsdk.param;

public class AV_PlayPosInfo {
	public AV_Time startTime;
	public AV_Time curTime;
	public AV_Time endTime;
}
