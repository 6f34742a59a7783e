/*
 * AV_StartTalk wraps a logged-in device in a new CTalk and returns it as the handle only when
 * startTalk succeeds. AV_StopTalk accepts only such a CTalk handle.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;

/** Two-way talk with a device; the talk session (CTalk) is the handle. */
public class CTalkFuncMdl extends CFuncMdl {

	public AV_HANDLE AV_StartTalk(AV_HANDLE hDev, AV_IN_Talk in, AV_OUT_Talk out) {
		CDevice dev = getLoggedInDevice(hDev, in != null);
		if (dev == null) {
			return null;
		}
		CTalk talk = new CTalk(dev);
		// On a failed start the CTalk is dropped and null is returned.
		return talk.startTalk(in, out) ? talk : null;
	}

	public void AV_StopTalk(AV_HANDLE hTalk) {
		// Any other handle, null included, sets AV_Invalid_Handle and does nothing more.
		if (!(hTalk instanceof CTalk)) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return;
		}
		((CTalk) hTalk).stopTalk();
	}
}
