// Part of the stand-in for the device SDK (see HCNetSDK): one device the SDK is told about, as the
// device itself would answer a login.
package com.hikvision.netsdk;

class StandInDevice {
	static final int START_CHANNEL = 1;

	final String address;
	final int port;
	final String user;
	final String password;
	final int channels;
	final boolean zeroChannel;

	StandInDevice(String address, int port, String user, String password, int channels, boolean zeroChannel) {
		this.address = address;
		this.port = port;
		this.user = user;
		this.password = password;
		this.channels = channels;
		this.zeroChannel = zeroChannel;
	}

	boolean hasChannel(int channel) {
		return channel >= START_CHANNEL && channel < START_CHANNEL + channels;
	}
}
