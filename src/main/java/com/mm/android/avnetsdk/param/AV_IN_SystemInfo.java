/*
 * Carries one string, strCfgName, as the input of a system info call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SystemInfo {
	public String strCfgName;
}
