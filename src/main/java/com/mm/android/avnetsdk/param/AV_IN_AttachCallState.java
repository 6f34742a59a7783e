package com.mm.android.avnetsdk.param;

/** The call-state pushes go to notifyProcess. */
public class AV_IN_AttachCallState {
	public String target;
	public int proc;
	public IAV_NotifyProcess notifyProcess;
}
