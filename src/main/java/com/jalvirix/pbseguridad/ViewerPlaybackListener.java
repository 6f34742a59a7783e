package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IPlayerEventListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.util.List;

class ViewerPlaybackListener implements IPlayerEventListener {
    final Viewer owner;

    ViewerPlaybackListener(Viewer activity) {
        this.owner = activity;
    }

    /**
     * The first play position means the recording plays: the progress dialog that showDialog(997)
     * opened closes. Called on a player thread; Dialog.dismiss posts to the UI thread.
     */
    @Override
    public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam) {
        if (owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        return 0;
    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE handle) {
    }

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
