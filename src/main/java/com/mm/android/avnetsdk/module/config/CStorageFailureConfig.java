/*
 * Reads and writes one named event config table, and only over the F6 protocol. Each public call
 * first asks ConfigUitl which protocol the device uses for that exact method and config name, and
 * stops with AV_Unsupport_Error unless it is f6. It then copies the name and channel into an
 * AV_IN_NewConfig and lets a fresh CF6Config do the exchange. A get hands CF6Config's out.value
 * over as retBuffer, and a set passes setBuffer as the value to write.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;

/**
 * A storage event config (named by pIn.strCfgName; here "StorageFailure"), F6 only: retBuffer =
 * the table (JSON object, or array for every channel); a set writes setBuffer as the table.
 */
public class CStorageFailureConfig {

	public boolean getConfig(CDevice dev, AV_IN_NewConfigEx pIn, AV_OUT_NewConfigEx pOut) {
		if (!isF6(dev, "configManager.getConfig", pIn.strCfgName)) {
			return false;
		}
		AV_OUT_NewConfig out = new AV_OUT_NewConfig();
		// On failure pOut.retBuffer keeps whatever it held before the call.
		if (!new CF6Config().getF6Config(dev, toNewConfig(pIn), out)) {
			return false;
		}
		pOut.retBuffer = out.value;
		return true;
	}

	public boolean setConfig(CDevice dev, AV_IN_NewConfigEx pIn, AV_OUT_NewConfigEx pOut) {
		if (!isF6(dev, "configManager.setConfig", pIn.strCfgName)) {
			return false;
		}
		AV_IN_NewConfig in = toNewConfig(pIn);
		// setBuffer is passed on as given, with no check in this class.
		in.value = pIn.setBuffer;
		return new CF6Config().setF6Config(dev, in, new AV_OUT_NewConfig());
	}

	/**
	 * The method name is part of the check, so a device can support the get of a config but not
	 * its set, or the other way round.
	 */
	private static boolean isF6(CDevice dev, String method, String cfgName) {
		if (ConfigUitl.getConfigMemberVersionType(dev, method, cfgName) != ProtocolType.f6) {
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return false;
		}
		return true;
	}

	/**
	 * Only the name and channel carry over; each caller moves its own buffer.
	 */
	private static AV_IN_NewConfig toNewConfig(AV_IN_NewConfigEx pIn) {
		AV_IN_NewConfig in = new AV_IN_NewConfig();
		in.strCfgName = pIn.strCfgName;
		in.nChannelID = pIn.nChannelID;
		return in;
	}
}
