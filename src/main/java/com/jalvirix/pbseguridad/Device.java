/*
 * Holds one saved connection entry: domain, port, credentials, type, push and p2p flags, an ip and
 * a display name. When p2p is false the constructor copies the domain into name, but getName
 * ignores that field and derives the name from getHost instead.
 */
package com.jalvirix.pbseguridad;

public class Device {
	
	private String domain, port, user, pass, tipo, ip, name;
	private boolean push = false;
	private boolean p2p = false;
	
	public Device(String domain, String port, String user,
			String pass, String tipo, boolean push, String ip, boolean p2p, String name) {
		this.domain = domain;
		this.port = port;
		this.user = user;
		this.pass = pass;
		this.tipo = tipo;
		this.push = push;
		this.setIp(ip);
		this.p2p = p2p;
		if(p2p){
			this.name = name;
		}else{
			this.name = domain;
		}
	}
	
	public String getTipo(){
		return tipo;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDomain() {
		return domain;
	}

	public String getHost() {
		// Returns the text before the first dot, so "abc.def.ghi" gives "abc"; a domain with no
		// dot comes back whole.
		return domain.split("\\.")[0];
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
	
	public boolean isP2p(){
		return p2p;
	}

	public String getIp() {
		return ip;
	}
	
	public String getName() {
		if(p2p)
			return name;
		else
			return getHost();
	}

}
