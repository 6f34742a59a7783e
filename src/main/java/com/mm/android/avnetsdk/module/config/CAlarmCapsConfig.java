package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;

/**
 * Whether the device can raise alarms: it asks the device attributes (sys-info 1) again and keeps
 * the alarm input/output counts in devInfo. No answer gives AV_ALARM_NOT_SUPPORT, no alarm output
 * AV_ALARM_OUT_NULL.
 */
public class CAlarmCapsConfig {

	public boolean getAlarmCaps(CDevice device, AV_IN_AlarmCaps in, AV_OUT_AlarmCaps out) {
		AV_IN_SysInfo sysIn = new AV_IN_SysInfo();
		AV_OUT_SysInfo sysOut = new AV_OUT_SysInfo();
		sysIn.nType = SysInfoRequest.TYPE_DEVICE_ATTR;
		if (!CManager.instance().getSysInfoMdl().getSystemInfo(device, sysIn, sysOut) || !sysOut.success
				|| !(sysOut.val instanceof ClassDevATTR)) {
			CManager.instance().setLastError(AVNetSDK.AV_ALARM_NOT_SUPPORT);
			return false;
		}
		ClassDevATTR attr = (ClassDevATTR) sysOut.val;
		device.getDevInfo().alarminputcount = attr.iAlarmInCaps;
		device.getDevInfo().alarmoutputcount = attr.iAlarmOutCaps;
		if (attr.iAlarmOutCaps <= 0) {
			CManager.instance().setLastError(AVNetSDK.AV_ALARM_OUT_NULL);
			return false;
		}
		return true;
	}
}
