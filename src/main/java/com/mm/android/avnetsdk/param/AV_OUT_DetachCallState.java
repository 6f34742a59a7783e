/*
 * Carries one boolean, bResult, as the outcome of a detach call state operation.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_DetachCallState {
	public boolean bResult;
}
