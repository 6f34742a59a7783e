package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.INetworkListener;

class ViewerNetworkStatusListener implements INetworkListener {
    final Viewer owner;

    ViewerNetworkStatusListener(Viewer activity) {
        this.owner = activity;
    }

    /**
     * A dropped connection is ignored, as the viewer ignores device status (no reconnect).
     */
    @Override
    public int onConnectStatus(AV_HANDLE session, boolean connected, AV_HANDLE device, Object userParam) {
        return 0;
    }
}
