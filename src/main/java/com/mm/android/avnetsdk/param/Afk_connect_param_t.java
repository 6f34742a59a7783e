package com.mm.android.avnetsdk.param;

/** Where and how to open a sub-connection (filled by SetupSession). */
public class Afk_connect_param_t {
	public String strSevIp;
	public int nSevPort;
	public int nChannel;
	public int nConnType;
	public int nInterfaceType;
	public int nConnectID;
	public Object userdata;
}
