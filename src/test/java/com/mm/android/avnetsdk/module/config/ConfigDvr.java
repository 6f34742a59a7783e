/*
 * Starts a two-channel StandInDvr whose state map names the config form to serve, plus optional
 * key/value pairs, then logs in through AVNetSDK and wraps that login's get and set calls by
 * config name. The constructor must finish before get, trySet or set are called, and close
 * releases both login and device. lastServed reads the device's list of the forms it has served.
 */
package com.mm.android.avnetsdk.module.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;

import java.util.List;

import standin.DvrConfigResponder;
import standin.StandInDvr;

/** A stand-in DVR told which config form to offer, and a login to it through AVNetSDK. */
final class ConfigDvr {
	static final int CHANNELS = 2;
	final StandInDvr dvr;
	final AV_HANDLE handle;

	ConfigDvr(String form, Object... state) {
		dvr = new StandInDvr("admin", "pw", CHANNELS);
		dvr.state.put(DvrConfigResponder.PROTOCOL, form);
		// state holds key, value pairs; a trailing key without a value is ignored.
		for (int i = 0; i + 1 < state.length; i += 2) {
			dvr.state.put((String) state[i], state[i + 1]);
		}
		AV_IN_Login in = new AV_IN_Login();
		in.strDevIP = "127.0.0.1";
		in.nDevPort = dvr.start();
		in.strUsername = "admin";
		in.strPassword = "pw";
		AVNetSDK.AV_Startup(null);
		AV_IN_NetParam net = new AV_IN_NetParam();
		// A 2 s network wait, with nConntryNum set to 1.
		net.nWaitTime = 2000;
		net.nConntryNum = 1;
		AVNetSDK.AV_SetNetworkParam(net);
		handle = AVNetSDK.AV_Login(in, new AV_OUT_Login());
		assertNotNull(handle);
		// ConfigUitl skips the V2 lookup while the last error is a stale AV_NO_PERMISSION
		AVNetSDK.AV_GetDeviceConfig(null, null, null);
	}

	void close() {
		AVNetSDK.AV_Logout(handle);
		dvr.stop();
	}

	@SuppressWarnings("unchecked")
	String lastServed() {
		List<String> served = (List<String>) dvr.state.get(DvrConfigResponder.SERVED);
		// The last form served, or null if the device has served none.
		return served == null ? null : served.get(served.size() - 1);
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name, int channel) {
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = name;
		in.nChannelID = channel;
		AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
		assertTrue(name + " get", AVNetSDK.AV_GetNewDeviceConfigEx(handle, in, out));
		return (T) out.retBuffer;
	}

	/**
	 * Returns the SDK result so tests can check refusals and the last error; set asserts success
	 * instead.
	 */
	boolean trySet(String name, int channel, Object value) {
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = name;
		in.nChannelID = channel;
		in.setBuffer = value;
		return AVNetSDK.AV_SetNewDeviceConfigEx(handle, in, new AV_OUT_NewConfigEx());
	}

	void set(String name, int channel, Object value) {
		assertTrue(name + " set", trySet(name, channel, value));
	}
}
