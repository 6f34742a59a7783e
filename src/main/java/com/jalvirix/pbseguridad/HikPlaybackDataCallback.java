/*
 * Relays each block of recorded-playback data to Hikviewer.processStreamData with 1 as the last
 * argument, where the live callback passes 0.
 */
package com.jalvirix.pbseguridad;

import com.hikvision.netsdk.PlaybackCallBack;

class HikPlaybackDataCallback implements PlaybackCallBack {
    final Hikviewer owner;

    HikPlaybackDataCallback(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void fPlayDataCallBack(int iPlayViewNo, int iDataType, byte[] pDataBuffer, int iBufSize) {
        owner.processStreamData(1, iDataType, pDataBuffer, iBufSize, 1);
    }
}
