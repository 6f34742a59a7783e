/*
 * Relays each block of live stream data to Hikviewer.processStreamData with 0 as the last
 * argument; the playback callback passes 1 there.
 */
package com.jalvirix.pbseguridad;

import com.hikvision.netsdk.RealPlayCallBack;

class HikRealDataCallback implements RealPlayCallBack {
    final Hikviewer owner;

    HikRealDataCallback(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
        owner.processStreamData(1, iDataType, pDataBuffer, iDataSize, 0);
    }
}
