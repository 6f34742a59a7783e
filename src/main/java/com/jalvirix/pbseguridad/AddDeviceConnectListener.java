package com.jalvirix.pbseguridad;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;

class AddDeviceConnectListener implements ConnectStatusListener {
    final AddDevice owner;

    AddDeviceConnectListener(AddDevice activity) {
        this.owner = activity;
    }

    /**
     * The test login is logged out at once and does not reconnect, so status changes are ignored.
     */
    @Override
    public int onConnectStatus(AV_HANDLE hDevice, boolean bConnected, String strDevIP, int nDevPort, Object userParam) {
        return 0;
    }
}
