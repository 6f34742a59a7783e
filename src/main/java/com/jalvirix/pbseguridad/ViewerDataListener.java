/*
 * Gives Viewer a data listener whose onData takes no action on the buffer and returns 0; the owner
 * field is stored but not read here.
 */
package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.IAV_DataListener;

class ViewerDataListener implements IAV_DataListener {
    final Viewer owner;

    ViewerDataListener(Viewer activity) {
        this.owner = activity;
    }

    /**
     * Discards all incoming data and always returns 0.
     */
    @Override
    public int onData(AV_HANDLE handle, byte[] buf, int offset, int len, AV_MediaInfo info, Object userParam) {
        return 0;
    }
}
