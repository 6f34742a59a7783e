package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;

class ViewerPlaybackListener extends ViewerPlayerEventListener {

    ViewerPlaybackListener(Viewer activity) {
        super(activity);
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
}
