/*
 * Toggles recorded playback on the Hikviewer screen. Each click first marks live play off and sets
 * the button label to Play; with no login it only logs. If live play is open and playback is not,
 * the click just stops live play. With neither open, it asks the SDK for playback from the chosen
 * start time to the end of that day, sets the data callback and sends control command 1. When
 * playback is open, it closes the SDK session and then the player's port step by step before
 * handing the view to playbackAction.
 */
package com.jalvirix.pbseguridad;

import android.util.Log;
import android.view.View;

import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

class PlaybackToggleListener implements View.OnClickListener {
    final Hikviewer owner;

    PlaybackToggleListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            owner.isRealPlay = false;
            if (owner.playButton != null) {
                owner.playButton.setText(owner.getString(R.string.Play));
            }
            if (owner.userId < 0) {
                Log.e("DemoActivity", "please login on device first");
            } else if (owner.playbackId < 0) {
                // This click only stops live play and does not open playback in the same pass.
                if (owner.realPlayId >= 0) {
                    owner.stopRealPlayInternal();
                } else {
                    // A null callback returns before any SDK call, so playbackId stays negative.
                    PlaybackCallBack fPlaybackCallBack = owner.createPlaybackCallBack();
                    if (fPlaybackCallBack == null) {
                        Log.e("DemoActivity", "fPlaybackCallBack object is failed!");
                        return;
                    }
                    NET_DVR_TIME oStartTime = new NET_DVR_TIME();
                    NET_DVR_TIME oStopTime = new NET_DVR_TIME();
                    oStartTime.dwYear = owner.startYear;
                    oStartTime.dwMonth = owner.startMonth;
                    oStartTime.dwDay = owner.startDay;
                    oStartTime.dwHour = owner.startHour;
                    oStartTime.dwMinute = owner.startMinute;
                    oStartTime.dwSecond = 0;
                    oStopTime.dwYear = owner.startYear;
                    oStopTime.dwMonth = owner.startMonth;
                    oStopTime.dwDay = owner.startDay;
                    // The stop time is 23:59:00 of the same day, so a 14:30 start plays the rest
                    // of that day's recording.
                    oStopTime.dwHour = 23;
                    oStopTime.dwMinute = 59;
                    oStopTime.dwSecond = 0;
                    owner.playbackId = owner.sdk.NET_DVR_PlayBackByTime(owner.userId, owner.channel, oStartTime, oStopTime);
                    if (owner.playbackId >= 0) {
                        // Each step runs only if the one before succeeded; the button shows
                        // RealPlay only after the handle, the callback and the start command have
                        // all succeeded.
                        if (!owner.sdk.NET_DVR_SetPlayDataCallBack(owner.playbackId, fPlaybackCallBack)) {
                            Log.e("DemoActivity", "Set playback callback failed!");
                        } else if (!owner.sdk.NET_DVR_PlayBackControl_V40(owner.playbackId, 1, null, 0, null)) {
                            Log.e("DemoActivity", "net sdk playback start failed!");
                        } else if (owner.playButton != null) {
                            owner.playButton.setText(owner.getString(R.string.RealPlay));
                        }
                    } else {
                        // On failure playbackId keeps the negative value the SDK returned, so a
                        // later click tries the request again.
                        Log.i("DemoActivity", "NET_DVR_PlayBackByTime failed, error code: " + owner.sdk.NET_DVR_GetLastError());
                    }
                }
            } else if (!owner.sdk.NET_DVR_StopPlayBack(owner.playbackId)) {
                Log.e("DemoActivity", "net sdk stop playback failed");
            } else if (!owner.player.stop(owner.playPort)) {
                Log.e("DemoActivity", "player_stop is failed!");
            } else if (!owner.player.closeStream(owner.playPort)) {
                Log.e("DemoActivity", "closeStream is failed!");
            } else if (!owner.player.freePort(owner.playPort)) {
                Log.e("DemoActivity", "freePort is failed!");
            } else {
                // The port and handle are cleared only once all four teardown calls succeed; a
                // failing step logs and leaves both set.
                owner.playPort = -1;
                owner.playbackId = -1;
                owner.playbackAction.onClick(v);
            }
        } catch (Exception e) {
            // Any exception from the SDK or the player is logged and dropped, and fields keep
            // whatever values they had when it was thrown.
            Log.e("DemoActivity", "error: " + e.toString());
        }
    }
}
