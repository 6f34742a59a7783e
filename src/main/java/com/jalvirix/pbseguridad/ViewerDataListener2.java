package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.IAV_DataListener;

class ViewerDataListener2 implements IAV_DataListener {
    final Viewer owner;

    ViewerDataListener2(Viewer activity) {
        this.owner = activity;
    }

    /**
     * Discards all incoming data and always returns 0.
     */
    @Override
    public int onData(AV_HANDLE arg0, byte[] arg1, int arg2, int arg3, AV_MediaInfo arg4, Object arg5) {
        return 0;
    }
}
