/*
 * Carries AV_IN_AttachCallState's target and proc, but no notify listener.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_DetachCallState {
	public String target;
	public int proc;
}
