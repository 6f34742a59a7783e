/*
 * Exposes the SDK as one static facade. Nearly every method looks up a module on the object
 * returned by CManager.instance() and forwards its arguments to it unchanged. That manager holds
 * the state the methods share: the initialized flag and the last error code. AV_Startup has to run
 * before AV_Login, because AV_Login checks the flag and skips the device login when it is unset.
 * The handle AV_Login returns is then the loginSession passed to the real-play, playback, talk,
 * capture, config and alarm calls. The recording, snapshot, scale and render calls inspect the
 * runtime class of the play handle to choose between the real-play module and the playback module.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.playback.CFilePlayBack;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Capture;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GPS;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_ProductDefinition;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Capture;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GPS;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_ProductDefinition;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.AVPlaySDK;

/**
 * Holds no instance state, and every member is static. Results come back as booleans, AV_HANDLE
 * objects or int codes, and failures are reported through the manager's last-error value.
 */
public class AVNetSDK {
	/**
	 * Plain success and failure results come first and are ordinary small ints; the remaining
	 * codes further down are built by AV_EC.
	 */
	public static final int AV_OK								= 0;
	public static final int AV_Error							= -1;
    public static final int AV_Error_Unknow                     = -2;
	/**
	 * AV_EC(1) gives 0x80000001, which is -2147483647 as a signed int. Codes 1 to 15 form the
	 * general group, covering handles, parameters, initialization, network, timeouts, records,
	 * permissions, device state and alarms.
	 */
	public static final int AV_Invalid_Handle					= AV_EC(1);
	public static final int AV_Illegal_Param					= AV_EC(2);
	public static final int AV_Unsupport_Error					= AV_EC(3);
	public static final int AV_Init_Error						= AV_EC(4);
	public static final int AV_Unit_Error						= AV_EC(5);
	public static final int AV_Network_Error					= AV_EC(6);
	public static final int AV_Connect_Error					= AV_EC(7);
	public static final int AV_NET_WAIT_TIMEOUT					= AV_EC(8);
	public static final int AV_NO_Record						= AV_EC(9);
	public static final int AV_NO_PERMISSION					= AV_EC(10);
	public static final int AV_CAN_NOT_SET_NOW					= AV_EC(11);
	public static final int AV_DEV_DISCONNECT                   = AV_EC(12);
	public static final int AV_DEV_HAVE_LOGOUT                  = AV_EC(13);
	public static final int AV_ALARM_OUT_NULL				 	= AV_EC(14);
	public static final int AV_ALARM_NOT_SUPPORT				= AV_EC(15);	

	/**
	 * A second group starts at 200, so AV_EC(200) is 0x800000C8, which is -2147483448 as a signed
	 * int. These codes cover returned-data, session and memory failures.
	 */
	public static final int AV_ReturnData_Error                 = AV_EC(200);
	public static final int AV_GetSession_Error                 = AV_EC(201);
	public static final int AV_OUT_OF_MEMORY                    = AV_EC(202);

    // SDK error codes carry the sign bit so they never collide with AV_OK / AV_Error
    private static final int AV_EC(int err) {
        // The OR only sets bit 31 and leaves the low 31 bits as they were, so err & 0x7FFFFFFF
        // recovers the small code. For example, AV_EC(12) gives 0x8000000C, and masking that
        // yields 12 again.
        return 0X80000000 | err;
    }
    
    /**
     * When binLibPath is null the AVPlaySDK startup is skipped and only the manager starts. The
     * returned boolean comes from the manager alone, and AVPlaySDK.startup is not consulted for
     * success.
     */
    public static final boolean AV_Startup(String binLibPath) {
    	if(binLibPath != null)
    		AVPlaySDK.startup(binLibPath);
    	return CManager.instance().startup();
    }
    
    /**
     * Shuts down the play library first and the manager second, which mirrors AV_Startup, where
     * the play library is started before the manager.
     */
    public static final void AV_Cleanup() {
    	AVPlaySDK.cleanup();
    	CManager.instance().cleanup();
    }
    
    /**
     * Reports the same flag that AV_Login checks, so a caller can test it before logging in.
     */
    public static final boolean AV_SDKInit() {
    	return CManager.instance().getInit();
    }
    
    /**
     * Returns the code most recently stored in the manager. In this class, the handle and
     * parameter checks below store AV_Invalid_Handle or AV_Illegal_Param before they return early.
     */
    public static final int AV_GetLastError() {
    	return CManager.instance().getLastError();
    }
    
    /**
     * Forwards the network settings to the manager, and the int result comes straight from it.
     */
    public static final int AV_SetNetworkParam(AV_IN_NetParam param) {
    	return CManager.instance().setNetWorkParam(param);
    }
    
    /**
     * Returns a fixed constant and does not touch the manager, so it works before AV_Startup.
     */
    public static final int AV_GetSDKVersion() {
    	return 0X01110000;
    }
    
	/**
	 * When the manager is not initialized, no login is attempted: out.emErrorCode is set to
	 * AV_Login_Error and the method returns null. The out argument must therefore be non-null in
	 * that case. Otherwise the device module performs the login, fills out, and returns the handle
	 * used by later calls.
	 */
	public static final AV_HANDLE AV_Login(AV_IN_Login in, AV_OUT_Login out) {
		AV_HANDLE handle = null;
		if (!CManager.instance().getInit()) {
			out.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
		} else {
			handle = CManager.instance().getDeviceMdl().login(in, out);
		}
		return handle;
	}
	
    /**
     * Passes the login handle to the device module. No null or init check is done here.
     */
    public static final void AV_Logout(AV_HANDLE loginSession) {
    	CManager.instance().getDeviceMdl().logout(loginSession);
    }
    
	/**
	 * The result is whatever the user-info module's hasPermission reports for this login and
	 * request.
	 */
	public static boolean AV_QuerryUserInfo(AV_HANDLE hLogin, AV_IN_QueryUserInfo in, AV_OUT_QueryUserInfo out) {
		return CManager.instance().getUserInfoMdl().hasPermission(hLogin, in, out);
	}
    
    /**
     * Stores the supplied LogicControler on the manager. Nothing here checks for null.
     */
    public static final void AV_SetLogicControler(LogicControler lc) {
    	CManager.instance().setLogicControler(lc);
    }
    
	/**
	 * This and the four EPTZ methods after it forward straight to the real-play module. Unlike the
	 * render and scale methods, none of them checks the handle for null or tests its class.
	 */
	public static final void AV_SetIdentityOfEPTZ(AV_HANDLE hPlay) {
		CManager.instance().getReaplayMdl().setIdentityOfEPTZ(hPlay);
	}
	
	public static final void AV_ScaleOfEPTZ(AV_HANDLE hPlay, float scale) {
		CManager.instance().getReaplayMdl().scaleOfEPTZ(hPlay, scale);
	}
	
	public static final void AV_TranslateOfEPTZ(AV_HANDLE hPlay, float dx, float dy) {
		CManager.instance().getReaplayMdl().translateOfEPTZ(hPlay, dx, dy);
	}
    
	public static final void AV_StartEPTZ(AV_HANDLE play) {
		CManager.instance().getReaplayMdl().startEPTZ(play);
	}
	
	public static final void AV_StopEPTZ(AV_HANDLE play) {
		CManager.instance().getReaplayMdl().stopEPTZ(play);
	}
    
    /**
     * Dispatches on the runtime class of the handle. A null handle records AV_Invalid_Handle and
     * returns. A CRealPlay goes to the real-play module, and a CPlayBack or CFilePlayBack goes to
     * the playback module. A handle of any other class is silently ignored, with no error
     * recorded.
     */
    public static final void AV_EnableImageScale(AV_HANDLE playSession, boolean bEnable) {
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Invalid_Handle);
    		return;
    	}
    	
    	if (playSession instanceof CRealPlay) {
    		CManager.instance().getReaplayMdl().enableImageScale(playSession, bEnable);
    	} else if (playSession instanceof CPlayBack || playSession instanceof CFilePlayBack) {
    		CManager.instance().getPlaybakMdl().enableImageScale(playSession, bEnable);
    	}
    }
    
    /**
     * Follows the same null check and class dispatch as AV_EnableImageScale, and leaves other
     * handle classes untouched.
     */
    public static final void AV_EnableRender(AV_HANDLE playSession, boolean bEnable) {
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Invalid_Handle);
    		return;
    	}
    	
    	if (playSession instanceof CRealPlay) {
    		CManager.instance().getReaplayMdl().enableRender(playSession, bEnable);
    	} else if (playSession instanceof CPlayBack || playSession instanceof CFilePlayBack) {
    		CManager.instance().getPlaybakMdl().enableRender(playSession, bEnable);
    	}
    }
    
    /**
     * ret stays false unless one of the modules handles the call. So a null handle returns false
     * with AV_Invalid_Handle, and a handle of another class returns false with no error stored.
     */
    public static final boolean AV_SnapPicture(AV_HANDLE playSession, String picPath, int imgQuality) {
    	boolean ret = false;
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Invalid_Handle);
    		return ret;
    	}
    	
    	if (playSession instanceof CRealPlay) {
    		ret = CManager.instance().getReaplayMdl().snapPicture(playSession, picPath, imgQuality);
    	} else if (playSession instanceof CPlayBack || playSession instanceof CFilePlayBack) {
    		ret = CManager.instance().getPlaybakMdl().snapPicture(playSession, picPath, imgQuality);
    	}
    	
    	return ret;
    }

	/**
	 * The returned handle is the one expected by AV_StopRealPlay and by the record, snapshot and
	 * audio calls. Its class decides how they dispatch.
	 */
	public static final AV_HANDLE AV_RealPlay(AV_HANDLE loginSession, AV_IN_RealPlay in, AV_OUT_RealPlay out) {
		return CManager.instance().getReaplayMdl().startRealPlay(loginSession, in, out);
	}
    
    public static final boolean AV_StopRealPlay(AV_HANDLE rlSession) {
    	return CManager.instance().getReaplayMdl().stopRealPlay(rlSession);
    }
    
    /**
     * The in and out arguments pass through unchanged to whichever module matches the handle's
     * class. An unmatched class yields false without setting an error.
     */
    public static final boolean AV_StartRecord(AV_HANDLE playSession, AV_IN_StartRecord in, AV_OUT_StartRecord out) {
    	boolean ret = false;
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Invalid_Handle);
    		return ret;
    	}
    	
    	if (playSession instanceof CRealPlay) {
    		ret = CManager.instance().getReaplayMdl().startRecord(playSession, in, out);
    	} else if (playSession instanceof CPlayBack || playSession instanceof CFilePlayBack) {
    		ret = CManager.instance().getPlaybakMdl().startRecord(playSession, in, out);
    	}
    	
    	return ret;
    }
    
    /**
     * Mirrors AV_StartRecord, so the same handle class must be passed to stop recording as was
     * passed to start.
     */
    public static final boolean AV_StopRecord(AV_HANDLE playSession) {
    	boolean ret = false;
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Invalid_Handle);
    		return ret;
    	}
    	
    	if (playSession instanceof CRealPlay) {
    		ret = CManager.instance().getReaplayMdl().stopRecord(playSession);
    	} else if (playSession instanceof CPlayBack || playSession instanceof CFilePlayBack) {
    		ret = CManager.instance().getPlaybakMdl().stopRecord(playSession);
    	}
    	
    	return ret;
    }
    
    /**
     * Unlike the record methods, a null handle records AV_Illegal_Param rather than
     * AV_Invalid_Handle. openAudio is then called directly on the session object instead of going
     * through a module. CPlayBack is tested before CRealPlay and CFilePlayBack.
     */
    public static final boolean AV_OpenAudio(AV_HANDLE playSession) {
    	boolean ret = false;
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Illegal_Param);
    		return ret;
    	}
    	
    	if (playSession instanceof CPlayBack) {
    		ret = ((CPlayBack)playSession).openAudio();
    	} else if (playSession instanceof CRealPlay) {
    		ret = ((CRealPlay)playSession).openAudio();
    	} else if (playSession instanceof CFilePlayBack) {
			ret = ((CFilePlayBack)playSession).openAudio();
		} else {
			// Any other handle class is reported as an illegal parameter and the method returns
			// false.
			CManager.instance().setLastError(AV_Illegal_Param);
		}
    	return ret;
    }
    
    /**
     * Same checks and error codes as AV_OpenAudio, with closeAudio called on the matching session
     * class.
     */
    public static final boolean AV_CloseAudio(AV_HANDLE playSession) {
    	boolean ret = false;
    	if (playSession == null) {
    		CManager.instance().setLastError(AV_Illegal_Param);
    		return ret;
    	}
    	
    	if (playSession instanceof CPlayBack) {
    		ret = ((CPlayBack)playSession).closeAudio();
    	} else if (playSession instanceof CRealPlay) {
    		ret = ((CRealPlay)playSession).closeAudio();
    	} else if (playSession instanceof CFilePlayBack) {
			ret = ((CFilePlayBack)playSession).closeAudio();
		} else {
    		CManager.instance().setLastError(AV_Illegal_Param);
		}
    	return ret;
    }
    
    /**
     * Returns the talk handle that AV_StopTalk later takes.
     */
    public static final AV_HANDLE AV_StartTalk(AV_HANDLE loginSession, AV_IN_Talk in, AV_OUT_Talk out) {
    	return CManager.instance().getTalkMdl().AV_StartTalk(loginSession, in, out);
    }
    
    public static final void AV_StopTalk(AV_HANDLE talkSession) {
    	CManager.instance().getTalkMdl().AV_StopTalk(talkSession);
    }
    
    /**
     * Creating a capture returns a handle that must then be passed to AV_StartCapture and
     * AV_StopCapture.
     */
    public static final AV_HANDLE AV_CreateCapture(AV_HANDLE loginSession, AV_IN_Capture in, AV_OUT_Capture out) {
    	return CManager.instance().getCaptureMdl().createCapture(loginSession, in, out);
    }
    
    /**
     * Returns the capture module's int result unchanged.
     */
    public static final int AV_StartCapture(AV_HANDLE captureSession) {
    	return CManager.instance().getCaptureMdl().startCapture(captureSession);
    }
    
    /**
     * Stopping takes the capture handle and a separate int sessionId.
     */
    public static final boolean AV_StopCapture(AV_HANDLE captureSession, int sessionId) {
    	return CManager.instance().getCaptureMdl().stopCapture(captureSession, sessionId);
    }

    /**
     * Returns a playback handle accepted by the seek, pause, speed, frame and stop methods below.
     */
    public static final AV_HANDLE AV_PlayBackByTime(AV_HANDLE loginSession, AV_IN_PlayBackByTime in, AV_OUT_PlayBackByTime out) {
    	return CManager.instance().getPlaybakMdl().AV_PlayBackByTime(loginSession, in, out);
    }
    
    /**
     * Needs no login handle; everything the module needs comes from in.
     */
    public static final AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile in, AV_OUT_PlayBackByFile out) {
    	return CManager.instance().getPlaybakMdl().AV_PlayBackByFile(in, out);
    }
    
    /**
     * Starts a download of the described record file on the given login.
     */
    public static final boolean AV_StartDownloadFile(AV_HANDLE loginSession, RecordFileInfo in) {
    	return CManager.instance().getPlaybakMdl().AV_StartDownloadFile(loginSession, in);
    }
    
    /**
     * Takes a download handle, not the login handle passed to AV_StartDownloadFile.
     */
    public static final boolean AV_StopDownloadFile(AV_HANDLE downLoadSession) {
    	return CManager.instance().getPlaybakMdl().AV_StopDownloadFile(downLoadSession);
    }
        
    /**
     * Uses the same time-based playback call as AV_PlayBackByTime, and only reports whether it
     * returned a non-null handle. The handle itself is not returned, so this caller receives no
     * handle to pass on.
     */
    public static final boolean AV_DownLoadFileByTime(AV_HANDLE loginSession, AV_IN_PlayBackByTime in, AV_OUT_PlayBackByTime out) {
    	return CManager.instance().getPlaybakMdl().AV_PlayBackByTime(loginSession, in, out) != null;
    }
    
    /**
     * Returns the module's int result for the seek described by in.
     */
    public static final int AV_SeekPlayBack(AV_HANDLE playSession, AV_IN_Seek in, AV_OUT_Seek out) {
    	return CManager.instance().getPlaybakMdl().AV_SeekPlayBack(playSession, in, out);
    }
    
    /**
     * Pausing or resuming is described by in and the result is written to out.
     */
    public static final boolean AV_PausePlayBack(AV_HANDLE playSession, AV_IN_Pause in, AV_OUT_Pause out) {
    	return CManager.instance().getPlaybakMdl().AV_PausePlayBack(playSession, in, out);
    }
    
    /**
     * Returns nothing, so a failed stop is visible only through the module.
     */
    public static final void AV_StopPlayBack(AV_HANDLE playSession) {
    	CManager.instance().getPlaybakMdl().AV_StopPlayBack(playSession);
    }
    
    /**
     * Checks a local file path and involves no device session.
     */
    public static final boolean AV_isFilePlayAble(String filePath) {
    	return CManager.instance().getPlaybakMdl().AV_isFilePlayAble(filePath);
    }
    
    /**
     * The speed value passes through unchanged, and AV_getPlaySpeed reads it back through the same
     * module.
     */
    public static final boolean AV_SetPlaySpeed(AV_HANDLE playSession, int speed) {
    	return CManager.instance().getPlaybakMdl().AV_SetPlaySpeed(playSession, speed);
    }
    
    public static final int AV_getPlaySpeed(AV_HANDLE playSession) {
    	return CManager.instance().getPlaybakMdl().AV_getPlaySpeed(playSession);
    }
    
    /**
     * Steps one frame. This is used together with AV_SetPlayOneFrameMode, which switches the
     * session into or out of single-frame mode.
     */
    public static final void AV_PlayOneFrame(AV_HANDLE playSession) {
    	CManager.instance().getPlaybakMdl().AV_PlayOneFrame(playSession);
    }
    
    public static final void AV_SetPlayOneFrameMode(AV_HANDLE playSession, boolean enable) {
    	CManager.instance().getPlaybakMdl().AV_SetPlayOneFrameMode(playSession, enable);
    }
    
    /**
     * Set and get share the AV_IN_Config and AV_OUT_Config types, and both go to the config
     * module.
     */
    public static final boolean AV_SetDeviceConfig(AV_HANDLE loginSession, AV_IN_Config in, AV_OUT_Config out) {
    	return CManager.instance().getConfigMdl().AV_SetDeviceConfig(loginSession, in, out);
    }
    
    public static boolean AV_GetDeviceConfig(AV_HANDLE loginSession, AV_IN_Config in, AV_OUT_Config out) {
    	return CManager.instance().getConfigMdl().AV_GetDeviceConfig(loginSession, in, out);
    }
	
	/**
	 * The NewConfig pair uses its own parameter types but the same config module as the calls
	 * above.
	 */
	public static final boolean AV_SetNewDeviceConfig(AV_HANDLE loginSession, AV_IN_NewConfig in , AV_OUT_NewConfig out){
		return CManager.instance().getConfigMdl().AV_SetNewDeviceConfig(loginSession, in, out);
	}
	
	public static boolean AV_GetNewDeviceConfig(AV_HANDLE loginSession, AV_IN_NewConfig in , AV_OUT_NewConfig out){
		return CManager.instance().getConfigMdl().AV_GetNewDeviceConfig(loginSession, in, out);
	}
    
    /**
     * Forwards to the config module's AV_Transmit with the in and out arguments unchanged.
     */
    public static final boolean AV_TransimtForConfig(AV_HANDLE loginSession, AV_IN_Transmit in, AV_OUT_Transmit out) {
    	return CManager.instance().getConfigMdl().AV_Transmit(loginSession, in, out);
    }
    
	/**
	 * Capability and talk-format queries also go to the config module and fill out on success.
	 */
	public static boolean AV_GetConfigCaps(AV_HANDLE loginSession, AV_IN_ConfigCaps in, AV_OUT_ConfigCaps out) {
		return CManager.instance().getConfigMdl().AV_GetConfigCaps(loginSession, in, out);
	}
    
    public static final boolean AV_QueryTalkFormat(AV_HANDLE loginSession, AV_IN_TalkFormat in, AV_OUT_TalkFormat out) {
		return CManager.instance().getConfigMdl().AV_QueryTalkFormat(loginSession, in, out);
	}
    
    /**
     * The record list is served by the playback module, not the config module.
     */
    public static final boolean AV_GetPlayBackRecordList(AV_HANDLE loginSession, AV_IN_QueryRecordInfo in, AV_OUT_QueryRecordInfo out) {
    	return CManager.instance().getPlaybakMdl().AV_GetPlayBackRecordList(loginSession, in, out);
    }
    
    /*------------------protocolintegralapi------------------------*/
		
	public static boolean AV_AttachCallState(AV_HANDLE sessionId, AV_IN_AttachCallState inParam, AV_OUT_AttachCallState outParm) {
		// The attach, detach, open-door, disconnect and call-state calls below all go to the
		// access-control module with the login handle.
		return CManager.instance().getAccessControlMdl().attachCallState(sessionId, inParam, outParm);
	}
	
	public static boolean AV_DetacgCallState(AV_HANDLE sessionId, AV_IN_DetachCallState inParam, AV_OUT_DetachCallState outParm) {
		// The detach request goes to the access-control module's detachCallState.
		return CManager.instance().getAccessControlMdl().detachCallState(sessionId, inParam, outParm);
	}
	
	public static boolean AV_OpenDoor(AV_HANDLE sessionId, AV_IN_OpenDoor inParam, AV_OUT_OpenDoor outParm) {
		// Forwards the open-door request with the login handle.
		return CManager.instance().getAccessControlMdl().openDoor(sessionId, inParam, outParm);
	}
	
	public static boolean AV_VTODisconnect(AV_HANDLE sessionId, AV_IN_Disconnect inParm, AV_OUT_Disconnect outParm) {
		// Forwards to the access-control module's disconnect.
		return CManager.instance().getAccessControlMdl().disconnect(sessionId, inParm, outParm);
	}
	
	public static boolean AV_GetCallState(AV_HANDLE sessionId, AV_IN_GetCallState inParam, AV_OUT_GetCallState outParm) {
		// Reads the call state into outParm through the access-control module.
		return CManager.instance().getAccessControlMdl().getCallState(sessionId, inParam, outParm);
	}
	
	public static boolean AV_OperateAccount(AV_HANDLE sessionId, AV_IN_OperateAccount inParm, AV_OUT_OperateAccount outParm) {
		// Uses the same user-info module as AV_QuerryUserInfo, but calls operateUser instead.
		return CManager.instance().getUserInfoMdl().operateUser(sessionId, inParm, outParm);
	}
	
	public static final boolean AV_ControlPTZ(AV_HANDLE sessionId, AV_IN_PTZ inParm, AV_OUT_PTZ outParm) {
		// PTZ control goes to the control module and returns its boolean.
		return CManager.instance().getCtrlMdl().ControlPTZ(sessionId, inParm, outParm);
	}
	
	public static boolean AV_QuerrySystemInfo(AV_HANDLE sessionId, AV_IN_SysInfo inParm, AV_OUT_SysInfo outParm) {
		// System info and device type come from two different modules, getSysInfoMdl and
		// getSysOperationMdl.
		return CManager.instance().getSysInfoMdl().getSystemInfo(sessionId, inParm, outParm);
	}
	
	public static boolean AV_GetDeviceType(AV_HANDLE sessionId, AV_IN_ProductDefinition inParm, AV_OUT_ProductDefinition outParm) {
		return CManager.instance().getSysOperationMdl().getDeviceType(sessionId, inParm, outParm);
	}
	
	public static boolean AV_GetRemoteDeviceInfo(AV_HANDLE sessionId, AV_IN_GetDeviceInfo inParm, AV_OUT_GetDeviceInfo outParm) {
		// Fills outParm through the remote-device module's getDeviceInfoAll.
		return CManager.instance().getRemoteDeviceFuncMdl().getDeviceInfoAll(sessionId, inParm, outParm);
	}

	public static boolean AV_ModifyLanDevice(AV_IN_ModifyLanDevice inParm, AV_OUT_ModifyLanDevice outParm) {
		// The LAN search methods take no login handle and work on the device-search module alone.
		return CManager.instance().getDeviceSearchMdl().ModifyLanDevice(inParm, outParm);
	}

	public static boolean AV_StartSearchLanDevice(AV_IN_SearchLanDevice inParm, AV_OUT_SearchLanDevice outParm) {
		// Starts the search, and AV_StopSearchLanDevice ends it.
		return CManager.instance().getDeviceSearchMdl().StartSearchLanDevice(inParm, outParm);
	}

	public static void AV_StopSearchLanDevice() {
		// Takes no arguments, so it stops whatever search the device-search module has running.
		CManager.instance().getDeviceSearchMdl().StopSearchLanDevice();
	}
    
    public static final boolean AV_QueryIOControlState(AV_HANDLE sessionId, AV_IN_QueryIOControlState inParm, AV_OUT_QueryIOControlState outParm) {
    	// Querying the IO state fills outParm, while AV_IOControl below takes only an input
    	// parameter.
    	return CManager.instance().getIOCtrMdl().QueryIOControlState(sessionId, inParm, outParm);
    }
    
    public static final boolean AV_IOControl(AV_HANDLE sessionId, AV_IN_IOControl inParm) {
    	// Sends the IO control request and returns the module's boolean.
    	return CManager.instance().getIOCtrMdl().IOControl(sessionId, inParm);
    }

    public static boolean AV_GetAlarmCaps(AV_HANDLE sessionId, AV_IN_AlarmCaps inParm, AV_OUT_AlarmCaps outParm){
    	// Alarm capabilities and the Ex config pair are all served by the config module.
    	return CManager.instance().getConfigMdl().AV_GetAlarmCaps(sessionId, inParm, outParm);
    }

    public static final boolean AV_SetNewDeviceConfigEx(AV_HANDLE sessionId, AV_IN_NewConfigEx inParm, AV_OUT_NewConfigEx outParm){
    	// The Ex variant uses AV_IN_NewConfigEx and AV_OUT_NewConfigEx.
    	return CManager.instance().getConfigMdl().AV_SetNewDeviceConfigEx(sessionId, inParm, outParm);
    }

    public static boolean AV_GetNewDeviceConfigEx(AV_HANDLE sessionId, AV_IN_NewConfigEx inParm, AV_OUT_NewConfigEx outParm){
    	return CManager.instance().getConfigMdl().AV_GetNewDeviceConfigEx(sessionId, inParm, outParm);
    }

    public static final AV_HANDLE AV_SendGPSAlarm(AV_HANDLE sessionId, AV_IN_GPS inParm, AV_OUT_GPS outParm){
    	// Returns a handle from the alarm module, and AV_StopGPSAlarm takes a handle as its only
    	// argument.
    	return CManager.instance().getAlarmMdl().sendGPSAlarm(sessionId, inParm, outParm);
    }

    public static final void AV_StopGPSAlarm(AV_HANDLE sessionId){
    	// Returns nothing, so failures show only through the alarm module.
    	CManager.instance().getAlarmMdl().stopGPSAlarm(sessionId);
    }

    public static final boolean AV_StartPushAlarm(AV_HANDLE sessionId, AV_IN_PushAlarm inParm, AV_OUT_PushAlarm outParm){
    	// Push alarms go to the push module. Stopping takes an AV_IN_PushAlarmStop and has no
    	// output parameter.
    	return CManager.instance().getPushMdl().AV_StartPushAlarm(sessionId, inParm, outParm);
    }

    public static final boolean AV_StopPushAlarm(AV_HANDLE sessionId, AV_IN_PushAlarmStop inParm){
    	// Returns the push module's boolean for the stop request.
    	return CManager.instance().getPushMdl().AV_StopPushAlarm(sessionId, inParm);
    }


}
