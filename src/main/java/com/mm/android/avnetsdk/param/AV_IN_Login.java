package com.mm.android.avnetsdk.param;

/** Login parameters. deviceType defaults to -1 (direct IP): 0/4 go through P2P, 1/2 through DDNS. */
public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public int deviceType = -1;
	public int nSpecCap;
	public boolean bCloudLogin;
	public boolean bReconnect;
	public ConnectStatusListener connStatusListener;
}
