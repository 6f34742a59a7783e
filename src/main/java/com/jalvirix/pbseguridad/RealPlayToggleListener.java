/*
 * Toggles live video on the Hikviewer screen. With no login it only logs; when live play is open
 * it stops it and passes the click on to playbackAction. Otherwise it closes any open playback and
 * fills a client info record. For a positive channel it starts a normal live stream and shows the
 * PTZ buttons in landscape. For channel 0 or below it starts a zero-channel stream on channel 1
 * and hides those buttons. The result is kept in realPlayId, isRealPlay and isZeroChannelPlay, and
 * the play button is enabled only for the normal stream.
 */
package com.jalvirix.pbseguridad;

import android.content.res.Configuration;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

class RealPlayToggleListener implements View.OnClickListener {
    final Hikviewer owner;

    RealPlayToggleListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (owner.userId < 0) {
                Log.e("DemoActivity", "please login on device first");
            } else if (owner.realPlayId < 0) {
                // Open playback is stopped before live play is requested, so the two sessions are
                // not left running together.
                if (owner.playbackId >= 0) {
                    owner.stopPlaybackInternal();
                }
                RealPlayCallBack fRealDataCallBack = owner.createRealPlayCallBack();
                // A null callback returns before any SDK call, so realPlayId stays negative and
                // the next click tries again.
                if (fRealDataCallBack == null) {
                    Log.e("DemoActivity", "fRealDataCallBack object is failed!");
                    return;
                }
                NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                ClientInfo.lChannel = owner.channel;
                // The orientation decides both the link mode and the layout changes below.
                int orientation = owner.getScreenMode();
                // Portrait asks for TCP (0x80000000), but the zero-channel branch later overwrites
                // it with 0.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ClientInfo.lLinkMode = 0x80000000;
                }
                if (owner.channel > 0) {
                    // In landscape the PTZ buttons show; the video sits top-left and ends at the
                    // zoom-in button.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        SurfaceView surfaceView = (SurfaceView) owner.findViewById(R.id.Sur_Player);
                        ImageButton ptzDownButton = (ImageButton) owner.findViewById(R.id.ptzdown);
                        ImageButton ptzZoomInButton = (ImageButton) owner.findViewById(R.id.ptzi);
                        ImageButton ptzLeftButton = (ImageButton) owner.findViewById(R.id.ptzleft);
                        ImageButton ptzZoomOutButton = (ImageButton) owner.findViewById(R.id.ptzo);
                        ImageButton ptzRightButton = (ImageButton) owner.findViewById(R.id.ptzright);
                        ImageButton ptzUpButton = (ImageButton) owner.findViewById(R.id.ptzup);
                        ptzDownButton.setVisibility(View.VISIBLE);
                        ptzZoomInButton.setVisibility(View.VISIBLE);
                        ptzLeftButton.setVisibility(View.VISIBLE);
                        ptzZoomOutButton.setVisibility(View.VISIBLE);
                        ptzRightButton.setVisibility(View.VISIBLE);
                        ptzUpButton.setVisibility(View.VISIBLE);
                        // The params fill the parent from the top-left, with the right edge set by
                        // the zoom-in button's id.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.LEFT_OF, ptzZoomInButton.getId());
                        surfaceView.setLayoutParams(params);
                    }
                    owner.realPlayId = owner.sdk.NET_DVR_RealPlay_V30(owner.userId, ClientInfo, fRealDataCallBack, false);
                    // On failure realPlayId holds the SDK's negative result, so the next click
                    // re-enters this start path; the SDK error code is logged.
                    if (owner.realPlayId < 0) {
                        Log.e("DemoActivity", "NET_DVR_RealPlay is failed!Err:" + owner.sdk.NET_DVR_GetLastError());
                        return;
                    }
                    // A normal stream clears isZeroChannelPlay and leaves the play button enabled
                    // with the Play label.
                    owner.isRealPlay = true;
                    owner.isZeroChannelPlay = false;
                    if (owner.playButton != null) {
                        owner.playButton.setText(owner.getString(R.string.Play));
                        owner.playButton.setEnabled(true);
                    }
                    Log.i("DemoActivity", "NetSdk Play sucess ***********************3***************************");
                    return;
                }
                // Reached only when channel is 0 or negative: in landscape all six PTZ buttons are
                // hidden and the surface fills the layout from the top-left.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams params;
                    SurfaceView surfaceView = (SurfaceView) owner.findViewById(R.id.Sur_Player);
                    ImageButton ptzDownButton = (ImageButton) owner.findViewById(R.id.ptzdown);
                    ImageButton ptzZoomInButton = (ImageButton) owner.findViewById(R.id.ptzi);
                    ImageButton ptzLeftButton = (ImageButton) owner.findViewById(R.id.ptzleft);
                    ImageButton ptzZoomOutButton = (ImageButton) owner.findViewById(R.id.ptzo);
                    ImageButton ptzRightButton = (ImageButton) owner.findViewById(R.id.ptzright);
                    ImageButton ptzUpButton = (ImageButton) owner.findViewById(R.id.ptzup);
                    ptzDownButton.setVisibility(View.INVISIBLE);
                    ptzZoomInButton.setVisibility(View.INVISIBLE);
                    ptzLeftButton.setVisibility(View.INVISIBLE);
                    ptzZoomOutButton.setVisibility(View.INVISIBLE);
                    ptzRightButton.setVisibility(View.INVISIBLE);
                    ptzUpButton.setVisibility(View.INVISIBLE);
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    surfaceView.setLayoutParams(params);
                }
                // Zero-channel play always asks for channel 1, whatever owner.channel held.
                ClientInfo.lChannel = 1;
                ClientInfo.lLinkMode = 0;
                owner.realPlayId = owner.sdk.NET_DVR_ZeroStartPlay(owner.userId, ClientInfo, fRealDataCallBack, false);
                // A negative handle is logged with the SDK error, and neither flag changes.
                if (owner.realPlayId < 0) {
                    Log.e("DemoActivity", "NET_DVR_ZeroStartPlay is failed!Err:" + owner.sdk.NET_DVR_GetLastError());
                    return;
                }
                Log.d("DemoActivity", "ZeroStartPlay " + owner.realPlayId);
                owner.isZeroChannelPlay = true;
                owner.isRealPlay = true;
                // The play button is disabled for zero-channel play; only the normal-stream branch
                // above enables it again.
                if (owner.playButton != null) {
                    owner.playButton.setEnabled(false);
                }
            } else {
                // A click while live play is open stops it and then hands the same view to
                // playbackAction.
                owner.stopRealPlayInternal();
                owner.playbackAction.onClick(v);
            }
        } catch (Exception e) {
            // Exceptions are logged and dropped; fields keep whatever values they had when it was
            // thrown.
            Log.e("DemoActivity", "error: " + e.toString());
        }
    }
}
