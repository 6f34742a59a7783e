/*
 * bPause defaults to true, so a new instance asks for a pause.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Pause {
	public boolean bPause = true;
}
