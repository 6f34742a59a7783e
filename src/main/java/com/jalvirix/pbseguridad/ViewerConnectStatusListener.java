/*
 * A connection-status listener for Viewer that ignores every report, whatever the device, address
 * or connected state, and always returns 0.
 */
package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;

class ViewerConnectStatusListener implements ConnectStatusListener {
    final Viewer owner;

    ViewerConnectStatusListener(Viewer activity) {
        this.owner = activity;
    }

    @Override
    public int onConnectStatus(AV_HANDLE hDevice, boolean bConnected, String strDevIP, int nDevPort, Object userParam) {
        return 0;
    }
}
