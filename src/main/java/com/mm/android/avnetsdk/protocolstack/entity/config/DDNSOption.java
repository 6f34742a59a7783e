/*
 * Holds one DDNS server entry: address, port, host name, credentials, alias and keep-alive value.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class DDNSOption {
	public int id;
	public boolean enable;
	public String protocol;
	public String address;
	public int port;
	public String hostName;
	public String userName;
	public String password;
	public String alias;
	public int keepAlive;
}
