/*
 * Has the same three fields as AV_IN_Capture: channel, listener and user object.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_GPS {
	public int nChannelID;
	public IAV_DataListener dataListener;
	public Object pUserParam;
}
