/*
 * Checks each caller-supplied handle and forwards live-view calls to the CRealPlay object behind
 * it. startRealPlay is the only entry that takes a device handle: it casts it to CDevice, builds a
 * CRealPlay for the requested channel and returns that object as the handle for every other method
 * here. Every method first rejects a null handle by recording an error code in CManager, then
 * returns false, null or nothing. startRealPlay records AV_Invalid_Handle; the other methods
 * record AV_Illegal_Param. No state is held between calls; each result comes from the CRealPlay
 * instance the caller passes back.
 */
package com.mm.android.avnetsdk.module.realplay;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.dahua.utility.LogHelper;

public class CRealPlayFuncMdl extends CFuncMdl {
	   
	 /**
	  * Each call builds a new CRealPlay for inParam.nChannelID, so calling it twice on one device
	  * gives two independent streams. inParam is dereferenced without a check, so it must not be
	  * null.
	  */
	 public AV_HANDLE startRealPlay(AV_HANDLE hHandle, AV_IN_RealPlay inParam, AV_OUT_RealPlay outParam) {
		 Log.d("TIME","startRealPlay start");
		 LogHelper.d("startRealPlay", "startRealPlay start", new Throwable().getStackTrace()[0]);
		 CRealPlay realPlay = null;
		 if (null == hHandle) {
		        
		        CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
		        return null;
		    }
		 // The handle must really be a CDevice; any other AV_HANDLE implementation throws
		 // ClassCastException here rather than setting an error code.
		 CDevice device = (CDevice) hHandle;
		 realPlay = new CRealPlay(device, inParam.nChannelID);
		 if (realPlay.startRealPlay(inParam, outParam))
		 {
			 Log.d("TIME","startRealPlay end");
			 LogHelper.d("startRealPlay", "startRealPlay end", new Throwable().getStackTrace()[0]);
			 return realPlay;
		 }
		 
		 
		// Reached when CRealPlay.startRealPlay returns false; this method records no error code of
		// its own on this path.
		return null;
	    }

	    
	    /**
	     * The handle must be the object returned by startRealPlay, because it is cast straight to
	     * CRealPlay; the result is whatever CRealPlay.stopRealPlay reports.
	     */
	    public boolean stopRealPlay(AV_HANDLE hHandle) {
	    	  if (null == hHandle) {
	  	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	  	        return false;
	  	    }
	        return ((CRealPlay) hHandle).stopRealPlay();
	    }

	   
	    public boolean snapPicture(AV_HANDLE hHandle, String szPicturePath, int nPictureType) {
	    	  if (null == hHandle) {
		  	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		  	        return false;
		  	    }
	        return ((CRealPlay) hHandle).snapPicture(szPicturePath, nPictureType);
	    }

	  
	    /**
	     * Recording runs on an already started real play; inParam and outParam pass through
	     * unchanged to CRealPlay.startRecord.
	     */
	    public boolean startRecord(AV_HANDLE hHandle, AV_IN_StartRecord inParam, AV_OUT_StartRecord outParam) {
	    	 if (null == hHandle) {
	  	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	  	        return false;
	  	    }
	        return ((CRealPlay) hHandle).startRecord(inParam, outParam);
	    }

	    
	    public boolean stopRecord(AV_HANDLE hHandle) {
	    	 if (null == hHandle) {
	  	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	  	        return false;
	  	    }
	        return ((CRealPlay) hHandle).stopRecord();
	    }

	   
	    /**
	     * The EPTZ and render methods return nothing, so after a null handle the recorded error
	     * code is the caller's only sign that nothing was done.
	     */
	    public void setIdentityOfEPTZ(AV_HANDLE hHandle) {
	    	 if (null == hHandle) {
	 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	 	        return;
	 	    }
	    	
	    	 ((CRealPlay) hHandle).setIdentity();
	    }
	    
	   
	    public void translateOfEPTZ(AV_HANDLE hHandle, float fTranslateX, float fTranslateY) {
	    	 if (null == hHandle) {
	 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	 	        return;
	 	    }
	    	((CRealPlay) hHandle).translate(fTranslateX, fTranslateY);
	    }
	    
	    
	    public void scaleOfEPTZ(AV_HANDLE hHandle, float fScale) {
	    	 if (null == hHandle) {
	 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	 	        return;
	 	    }
	    	((CRealPlay) hHandle).scale(fScale);
	    }

	 
	    public void enableImageScale(AV_HANDLE hHandle, boolean enable) {
	    	 if (null == hHandle) {
		 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		 	        return;
		 	    }
	    	((CRealPlay) hHandle).enableImageScale(enable);
	    }
	    
	   
	    public void enableRender(AV_HANDLE hHandle, boolean enable) {
	    	 if (null == hHandle) {
		 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		 	        return;
		 	    }
	    	((CRealPlay) hHandle).enableRender(enable);
	    }
	    
	   
	    public void startEPTZ(AV_HANDLE hHandle) {
	    	 if (null == hHandle) {
		 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		 	        return;
		 	    }
	    	((CRealPlay) hHandle).startEPTZ();
	    }
	    
	    
	    public void stopEPTZ(AV_HANDLE hHandle) {
	    	 if (null == hHandle) {
		 	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		 	        return;
		 	    }
	    	((CRealPlay) hHandle).stopEPTZ();
	    }
}
