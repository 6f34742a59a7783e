/*
 * Pairs an untyped result value, val, with a success flag for a sys info query.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_SysInfo {
	public Object val;
	public boolean success;
}
