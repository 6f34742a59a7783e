/*
 * Contract for one config type's handler: getConfig fills out from the device, setConfig sends
 * in's value, and each returns true on success.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;

/** A handler of one E_ConfigType for AV_Get/SetDeviceConfig. */
public interface IConfig {
	boolean getConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out);

	boolean setConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out);
}
