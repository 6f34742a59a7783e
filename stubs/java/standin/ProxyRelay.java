// Stands for the native P2P proxy (libDHProxyClient) together with the relay server it talks to:
// each added port is a local TCP listener on 127.0.0.1 whose connections are relayed to the device
// that the running SoapLookupService's table names for the serial. One instance per proxy handle.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyRelay {
	// Status() of a client connected to its relay server, as the SDK waits for it.
	public static final int STATUS_ONLINE = 3;
	public static final int PORT_CONNECTED = 1;
	public static final int PORT_FAILED = 2;

	private final Map<Integer, ServerSocket> m_ports = new HashMap<Integer, ServerSocket>();
	private final Map<Integer, List<Socket>> m_links = new HashMap<Integer, List<Socket>>();
	private final Map<Integer, Thread> m_acceptors = new HashMap<Integer, Thread>();
	private boolean m_bInit;

	/** Starts the proxy; the stand-in's relay server is the running lookup service, wherever the SDK points. */
	public synchronized boolean init(String server, int port, String pwd) {
		m_bInit = server != null && server.length() > 0;
		return m_bInit;
	}

	/** STATUS_ONLINE while started and the relay server (the lookup service) is up, else 0. */
	public synchronized int status() {
		return m_bInit && SoapLookupService.running() != null ? STATUS_ONLINE : 0;
	}

	/** 1 when the relay server knows the device as online, else 0. */
	public synchronized int query(String serial) {
		return target(serial) != null ? 1 : 0;
	}

	/** Opens a local port relaying to the device's port; returns the local port, or -1. */
	public synchronized int addPort(String serial, int devPort, int localPort) {
		final String host = target(serial);
		if (host == null) {
			return -1;
		}
		final ServerSocket ss;
		try {
			ss = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return -1;
		}
		final int port = ss.getLocalPort();
		final int remote = devPort;
		m_ports.put(port, ss);
		m_links.put(port, new ArrayList<Socket>());
		Thread t = new Thread("relay-" + port) {
			public void run() {
				while (true) {
					Socket in = null;
					try {
						in = ss.accept();
						Socket out = new Socket();
						out.connect(new InetSocketAddress(host, remote), 5000);
						if (!register(port, in, out)) {
							return;
						}
						pump(in, out);
						pump(out, in);
					} catch (IOException e) {
						if (in != null) {
							close(in);
						}
						if (ss.isClosed()) {
							return;
						}
					}
				}
			}
		};
		t.setDaemon(true);
		m_acceptors.put(port, t);
		t.start();
		return port;
	}

	/** Closes the local port and every connection relayed through it. */
	public int delPort(int port) {
		ServerSocket ss;
		Thread acceptor;
		List<Socket> links;
		synchronized (this) {
			ss = m_ports.remove(port);
			if (ss == null) {
				return -1;
			}
			acceptor = m_acceptors.remove(port);
			links = m_links.remove(port);
		}
		close(ss);
		// The listener is released only once its blocked accept returns: wait for it, so that the
		// port refuses connections when this returns.
		try {
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			for (Socket s : links) {
				close(s);
			}
		}
		return 0;
	}

	/** PORT_CONNECTED while the port is open and its device online, else PORT_FAILED. */
	public synchronized int portStatus(int port) {
		ServerSocket ss = m_ports.get(port);
		return ss != null && !ss.isClosed() && status() == STATUS_ONLINE ? PORT_CONNECTED : PORT_FAILED;
	}

	public int exit() {
		List<Integer> ports;
		synchronized (this) {
			ports = new ArrayList<Integer>(m_ports.keySet());
			m_bInit = false;
		}
		for (Integer port : ports) {
			delPort(port);
		}
		return 0;
	}

	private synchronized boolean register(int port, Socket in, Socket out) {
		List<Socket> links = m_links.get(port);
		if (links == null) {
			close(in);
			close(out);
			return false;
		}
		links.add(in);
		links.add(out);
		return true;
	}

	private String target(String serial) {
		SoapLookupService svc = SoapLookupService.running();
		String[] row = svc == null || !m_bInit || serial == null ? null : svc.findBySerial(serial);
		return row == null ? null : row[3];
	}

	private static void pump(final Socket from, final Socket to) {
		Thread t = new Thread("relay-pump") {
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream is = from.getInputStream();
					OutputStream os = to.getOutputStream();
					for (int n; (n = is.read(buf)) > 0;) {
						os.write(buf, 0, n);
						os.flush();
					}
				} catch (IOException e) {
					// either side closed
				}
				close(from);
				close(to);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
