package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.param.AV_IN_Config;

/** A binary config block of one channel: as CNormalConfig, with nExpandData (channel + 1, 0 = all) sent. */
public class SysConfig extends CNormalConfig {

	@Override
	protected byte channelOf(AV_IN_Config in) {
		return in.nExpandData;
	}
}
