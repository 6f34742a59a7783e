/*
 * Carries one boolean, bResult, as the outcome of an attach call state operation.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_AttachCallState {
	public boolean bResult;
}
