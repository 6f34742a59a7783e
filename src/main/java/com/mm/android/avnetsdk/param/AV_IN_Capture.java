/*
 * Public input fields: a channel number, a data listener and an opaque user object.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Capture {
	public int nChannelID;
	public IAV_DataListener dataListener;
	public Object pUserParam;
}
