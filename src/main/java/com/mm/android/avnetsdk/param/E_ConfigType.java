/*
 * Five config kinds that select which configuration a config call addresses.
 */
package com.mm.android.avnetsdk.param;

public enum E_ConfigType {
	NORMAL_CFG, CHANNEL_NAME, MEDIA_CAPABILITY, SYS_CFG, MMS_CFG
}
