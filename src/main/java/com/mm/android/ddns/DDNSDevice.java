package com.mm.android.ddns;

/**
 * One device as the DDNS/P2P lookup service reports it. p2pType: 0 VV P2P, 1 P2P found on the
 * overseas server, 2 P2P found on the domestic one.
 */
public class DDNSDevice {
	public String devname;
	public String ip;
	public String url;
	public String devSequence;
	public String loginUserName;
	public String loginUserPassword;
	public int httpport;
	public int port;
	public int rtspport;
	public int p2pType;
	public long validdays;
}
