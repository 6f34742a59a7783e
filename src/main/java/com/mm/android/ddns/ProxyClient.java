package com.mm.android.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * The P2P proxy of one relay server. Type 1 serves devices found on the domestic lookup, type 2
 * those found on the overseas one. The DHProxyClient is made only at init, because loading its
 * native library fails where the library is absent.
 */
public class ProxyClient {
	// The relay servers' addresses are placeholders, as DDNSHelper's overseas host is.
	private static final String[] SERVERS = { null, "www.p2p-relay.example", "www.overseas-p2p.example" };
	private static final int SERVER_PORT = 8800;
	// "0" asks the proxy for its built-in management password.
	private static final String MANAGE_PWD = "0";

	private final int m_nType;
	private DHProxyClient m_proxyClient = null;
	private boolean m_bInit = false;

	public ProxyClient(int nType) {
		m_nType = nType;
	}

	public synchronized boolean init() {
		try {
			if (null == m_proxyClient) {
				m_proxyClient = new DHProxyClient();
			}
		} catch (LinkageError e) {
			// No native proxy library: P2P is unavailable, and login reports a connect error.
			e.printStackTrace();
			return false;
		}
		m_bInit = m_proxyClient.init(SERVERS[m_nType], SERVER_PORT, MANAGE_PWD);
		return m_bInit;
	}

	public synchronized boolean isInit() {
		return m_bInit;
	}

	/** null until init made one. */
	public synchronized DHProxyClient getProxyClient() {
		return m_proxyClient;
	}
}
