/*
 * Like AV_IN_NewConfigEx, plus a method and value, with the channel defaulting to 0.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfig {
	public String strCfgName;
	public int nChannelID;
	public String strMethod;
	public Object value;
	public Object setBuffer;
}
