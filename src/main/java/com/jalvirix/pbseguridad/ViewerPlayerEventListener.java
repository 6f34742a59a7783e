/*
 * Gives Viewer a player-event listener in which every callback does nothing and onPlayPos returns
 * 0. ViewerPlaybackListener extends it, overrides only onPlayPos, and inherits the other empty
 * callbacks.
 */
package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IPlayerEventListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.util.List;

class ViewerPlayerEventListener implements IPlayerEventListener {
    /**
     * Subclasses reach Viewer through this field; ViewerPlaybackListener uses it to close the
     * progress dialog.
     */
    final Viewer owner;

    ViewerPlayerEventListener(Viewer activity) {
        this.owner = activity;
    }

    /**
     * Live view needs nothing from the player's events.
     */
    @Override
    public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam) {
        return 0;
    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE handle) {
    }

    /**
     * The playback subclass keeps this empty body, so the end of a recording closes nothing.
     */
    @Override
    public void playBackFinish(AV_HANDLE handle) {
    }

    @Override
    public void onPlayEvent(AV_HANDLE handle, PlayEvent event) {
    }

    @Override
    public void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight) {
    }

    @Override
    public void onFrameLost(AV_HANDLE handle) {
    }

    @Override
    public void onRecordInfo(int nWindowIndex, AV_Time startTime, AV_Time endTime, List recordList) {
    }
}
