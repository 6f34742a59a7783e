/*
 * Plays a local recorded file through AVPlaySDK and relays the player's callbacks to the caller's
 * event listener. playBackByFile opens the file and starts playback into the given view, storing
 * the handle that every other control passes to the SDK. stopPlayback stops, closes and clears
 * that handle. The instance is both the handle given to listeners and the IPlayListener the SDK
 * calls back, and a state field follows stop, playing and pause.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;

public class CFilePlayBack implements AV_HANDLE, IPlayListener {
    /**
     * The request from the last playBackByFile; its listener receives the callbacks and its view
     * gates the single-frame calls.
     */
    private AV_IN_PlayBackByFile m_playbackParam = null;
    /**
     * Set by playBackByFile, pausePlayback and stopPlayback.
     */
    private PlayerState m_playerState = PlayerState.Stop;
    /**
     * Null before a start, after a failed start and after stopPlayback; some controls check it and
     * return false or -1, while others pass it straight to the SDK.
     */
    private IPlayHandle m_hPlayHandle = null;

    public boolean playBackByFile(final AV_IN_PlayBackByFile param, final AV_OUT_PlayBackByFile outParam) {
        if (param == null || param.FilePath == null || param.playView == null) {
            return false;
        }
        this.m_playbackParam = param;
        this.m_hPlayHandle = AVPlaySDK.openFile(param.FilePath, false);
        if (this.m_hPlayHandle == null) {
            return false;
        }
        // When play fails, the opened file is closed and the handle cleared, so a failed start
        // leaves no open handle.
        if (!AVPlaySDK.play(this.m_hPlayHandle, this.m_playbackParam.playView, this)) {
            AVPlaySDK.closeFile(this.m_hPlayHandle);
            this.m_hPlayHandle = null;
            return false;
        }
        this.m_playerState = PlayerState.Playing;
        return true;
    }

    public boolean closeAudio() {
        if (this.m_hPlayHandle != null) {
            return AVPlaySDK.closeAudio(this.m_hPlayHandle);
        }
        return false;
    }

    public void enableImageScale(final boolean enable) {
        AVPlaySDK.EnableImageScale(this.m_hPlayHandle, enable);
    }

    public void enableRender(final boolean b) {
        AVPlaySDK.enableRender(this.m_hPlayHandle, b);
    }

    public int getPlaySpeed() {
        if (this.m_hPlayHandle == null) {
            return -1;
        }
        return AVPlaySDK.getPlaySpeed(this.m_hPlayHandle);
    }

    @Override
    public int onLostFrame(IPlayHandle hPlay) {
        if (this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null) {
            this.m_playbackParam.playerEventListener.onFrameLost(this);
        }
        return 0;
    }

    @Override
    public int onNotSupportStream(IPlayHandle hPlay) {
        if (this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null) {
            this.m_playbackParam.playerEventListener.onNotSupportedEncode(this);
        }
        return 0;
    }

    @Override
    public int onPlayPosition(IPlayHandle hPlay, int nStart, int nEnd, int nCur) {
        // A callback with nStart 0 reports no position and returns 0.
        if (nStart == 0) {
            return 0;
        }
        AV_Time stuStartTime = ProtocolDefine.getAV_Time(nStart);
        AV_Time stuCurTime = ProtocolDefine.getAV_Time(nCur);
        AV_Time stuEndTime = ProtocolDefine.getAV_Time(nEnd);
        AV_PlayPosInfo stuPlayPos = new AV_PlayPosInfo();
        stuPlayPos.startTime = stuStartTime;
        stuPlayPos.curTime = stuCurTime;
        stuPlayPos.endTime = stuEndTime;
        // Without a listener the times are built and dropped, and 0 is returned.
        if (null == this.m_playbackParam.playerEventListener) {
            return 0;
        }
        int ret = this.m_playbackParam.playerEventListener.onPlayPos(this, stuPlayPos, null);
        // Finish is signalled after onPlayPos when the current position equals the end; the value
        // from onPlayPos is returned either way.
        if (nCur == nEnd) {
            this.m_playbackParam.playerEventListener.playBackFinish(this);
        }
        return ret;
    }

    @Override
    public int onPlayStatus(PlayEvent event) {
        if (this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null) {
            this.m_playbackParam.playerEventListener.onPlayEvent(this, event);
        }
        return 0;
    }

    @Override
    public int onSolutionChanged(IPlayHandle handle, int nWidth, int nHeight) {
        if (this.m_playbackParam != null && this.m_playbackParam.playerEventListener != null) {
            this.m_playbackParam.playerEventListener.onResolutionChange(this, nWidth, nHeight);
        }
        return 0;
    }

    public boolean openAudio() {
        if (this.m_hPlayHandle != null) {
            return AVPlaySDK.openAudio(this.m_hPlayHandle);
        }
        return false;
    }

    public boolean pausePlayback(boolean b) {
        // The SDK pause runs outside the lock; only the state update is synchronized.
        final boolean bRet = AVPlaySDK.pause(this.m_hPlayHandle, b);
        synchronized (this) {
            // State becomes Pause only when pausing succeeded; a resume, or a pause the SDK
            // refused, sets Playing. For example, pausePlayback(true) returning false leaves
            // Playing.
            if (b && bRet) {
                this.m_playerState = PlayerState.Pause;
            } else {
                this.m_playerState = PlayerState.Playing;
            }
            return bRet;
        }
    }

    public void playOneFrame() {
        if (this.m_playbackParam.playView != null) {
            AVPlaySDK.playOneFrame(this.m_hPlayHandle);
        }
    }

    public int seekPlay(AV_IN_Seek param, AV_OUT_Seek outSeek) {
        // Playback is paused around the position change and resumed even when setPlayPos fails;
        // the result is -1 on failure and 0 otherwise.
        this.pausePlayback(true);
        // The position is converted to a long, then narrowed to int for the SDK.
        final long nSeekTime = ProtocolDefine.getSeconds(param.stuPlayPos);
        final boolean bRet = AVPlaySDK.setPlayPos(this.m_hPlayHandle, (int) nSeekTime);
        this.pausePlayback(false);
        if (!bRet) {
            return -1;
        }
        return 0;
    }

    public void setPlayOneFrameMode(final boolean b) {
        if (this.m_playbackParam.playView != null) {
            AVPlaySDK.setPlayOneFrameMode(this.m_hPlayHandle, b);
        }
    }

    public boolean setPlaySpeed(final int speed) {
        if (this.m_hPlayHandle == null) {
            return false;
        }
        return AVPlaySDK.setPlaySpeed(this.m_hPlayHandle, speed);
    }

    public boolean snapPicture(String fileName, int nType) {
        // Creates the directories in fileName first; that result is ignored, and the snapshot is
        // tried anyway.
        this.createFilePath(null, fileName);
        return AVPlaySDK.snapPicture(this.m_hPlayHandle, fileName, nType);
    }

    public boolean startRecord(final AV_IN_StartRecord param) {
        if (this.m_hPlayHandle == null) {
            return false;
        }
        return AVPlaySDK.startRecord(this.m_hPlayHandle, param.filePath);
    }

    public void stopPlayback() {
        synchronized (this) {
            // Held under this object's lock so it does not interleave with pausePlayback's state
            // update.
            AVPlaySDK.stop(this.m_hPlayHandle);
            AVPlaySDK.closeFile(this.m_hPlayHandle);
            this.m_hPlayHandle = null;
            this.m_playerState = PlayerState.Stop;
        }
    }

    public void stopRecord() {
        if (this.m_hPlayHandle != null) {
            AVPlaySDK.stopRecord(this.m_hPlayHandle);
        }
    }

    // Creates the directories of the path one level at a time; the last component is left out.
    private boolean createFilePath(File preDir, String name) {
        // Returns false once no "/" remains, which ends the recursion at the last component.
        int index = name.indexOf("/");
        if (-1 == index) {
            return false;
        }
        // A single leading "/" is skipped before looking for the next separator.
        if (index == 0) {
            name = name.substring(1, name.length());
            index = name.indexOf("/");
            if (-1 == index) {
                return false;
            }
        }
        String dirName = name.substring(0, index);
        File dir;
        if (preDir == null) {
            dir = new File(dirName);
        } else {
            dir = new File(preDir.getPath() + "/" + dirName);
        }
        // An existing directory is reused; a failed mkdir stops here with false.
        if (!dir.exists() && !dir.mkdir()) {
            return false;
        }
        // Recurses only when something follows the separator, so "a/" ends after creating "a". For
        // "snap/day/a.jpg", "snap" is made, then "snap/day", and "a.jpg" stops the recursion. The
        // recursive result is not used, so true speaks only for this level.
        if (index < name.length() - 1) {
            this.createFilePath(dir, name.substring(index + 1, name.length()));
        }
        return true;
    }
}
