package com.mm.android.avnetsdk.param;

/** A device found on the LAN; MAC identifies it in a modify request. */
public class LanDevice {
	public String MAC;
	public String IP;
	public String SubnetMask;
	public String Gateway;
	public int Port;
	public String DeviceType;
	public String SerialNo;
	public String UserName;
	public String Password;
}
