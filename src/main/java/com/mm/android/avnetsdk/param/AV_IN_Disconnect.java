/*
 * Holds two strings: a target and a call id.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Disconnect {
	public String target;
	public String callID;
}
