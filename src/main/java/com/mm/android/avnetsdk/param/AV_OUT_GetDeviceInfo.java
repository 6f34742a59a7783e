/*
 * Output holder for a remote-device query; the list stays null until a query fills it.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_OUT_GetDeviceInfo {
	public List     remoteDevices = null; //存放设备信息的列表（元素:AV_CFG_RemoteDevice）
}
