/*
 * Each shadowed DHProxyClient owns one ProxyRelay and remembers the handle its Init returned.
 * Every later native call compares the handle it is passed against that one and answers -1 for any
 * other. QueryRate fills in no rate; it only reports whether the port is connected.
 */
package com.mm.android.dhproxy.client;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.ProxyRelay;

/**
 * Stands for libDHProxyClient under Robolectric (the JVM cannot load it): skips the class's
 * loadLibrary and answers its natives from a standin.ProxyRelay per proxy instance. Registered for
 * every test in robolectric.properties.
 */
@Implements(value = DHProxyClient.class, isInAndroidSdk = false)
public class ShadowDHProxyClient {
	/**
	 * Shared by all shadow instances, so each successful Init gets a distinct positive handle,
	 * starting at 1.
	 */
	private static final AtomicInteger s_handles = new AtomicInteger();
	private final ProxyRelay m_relay = new ProxyRelay();
	private int m_handle = -1;

	/**
	 * An empty static initializer keeps class loading from failing on the JVM.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int Init(String ip, int port, String pwd) {
		// A failed relay init sets the handle back to -1, which is also the error value callers
		// see.
		m_handle = m_relay.init(ip, port, pwd) ? s_handles.incrementAndGet() : -1;
		return m_handle;
	}

	@Implementation
	protected int AddPort(String ip, int handle, int serverPort, int proxyPort) {
		return handle == m_handle ? m_relay.addPort(ip, serverPort, proxyPort) : -1;
	}

	@Implementation
	protected int DelPort(int port, int handle) {
		return handle == m_handle ? m_relay.delPort(port) : -1;
	}

	@Implementation
	protected int Exit(int handle) {
		return handle == m_handle ? m_relay.exit() : -1;
	}

	@Implementation
	protected int PortStatus(int port, int handle) {
		return handle == m_handle ? m_relay.portStatus(port) : -1;
	}

	@Implementation
	protected int Query(String serial, int handle) {
		return handle == m_handle ? m_relay.query(serial) : -1;
	}

	@Implementation
	protected int QueryRate(int port, DHProxyRateParam rate, int handle) {
		// Returns 0 only when the port is connected; any other status gives -1, and rate is left
		// untouched.
		return handle == m_handle && m_relay.portStatus(port) == ProxyRelay.PORT_CONNECTED ? 0 : -1;
	}

	@Implementation
	protected int Status(int handle) {
		return handle == m_handle ? m_relay.status() : -1;
	}
}
