/*
 * Implements IConfig for the CFG_TYPE_MMS block as text. getConfig reads the block through
 * CNormalConfig.read with channel 0 and decodes its bytes as UTF-8 into out.value. setConfig
 * encodes in.value back to UTF-8 bytes and writes them as the whole block through
 * CNormalConfig.write.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;

import java.io.UnsupportedEncodingException;

/** The MMS (alarm message) settings: the binary block CFG_TYPE_MMS as text, in out.value / in.value. */
public class CSMSConfig implements IConfig {

	@Override
	public boolean getConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// A null block ends the get with false and leaves out.value untouched.
		byte[] block = CNormalConfig.read(device, ProtocolDefine.CFG_TYPE_MMS, 0, (byte) 0);
		if (block == null) {
			return false;
		}
		try {
			out.value = new String(block, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean setConfig(CDevice device, AV_IN_Config in, AV_OUT_Config out) {
		// A null in.value fails instanceof too, so it is refused here and nothing is written.
		if (!(in.value instanceof String)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		try {
			return CNormalConfig.write(device, ProtocolDefine.CFG_TYPE_MMS, 0, (byte) 0,
					((String) in.value).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
