/*
 * Carries one AV_Time, stuPlayPos, as the input of a seek call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Seek {
	public AV_Time stuPlayPos;
}
