package com.mm.android.tplayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

/**
 * Sends datagrams to the LAN devices' multicast group and hands every answer (sent back to this
 * socket) to the listener. The search ends after the timeout (onSearchFinish, once); the socket stays
 * open until the timeout has passed since the last send, so a later modify still gets its answer.
 */
public class MulticastClient {
	// The group and port the devices listen on.
	public static final String MULTICAST_GROUP = "239.255.50.5";
	public static final int MULTICAST_PORT = 50505;
	/** Interface to send on; null = the system's default. */
	public static volatile NetworkInterface s_netInterface = null;

	private static final int RECEIVE_SLICE = 100;

	private final int m_nTimeout;
	private MulticastListener m_listener;
	private int m_nSearchId;
	private volatile boolean m_bFlag = true;
	private boolean m_bFinished = false;
	private long m_searchEnd;
	private long m_lastSend;
	private MulticastSocket m_socket;
	private Thread m_thread;

	public MulticastClient(int timeoutMs) {
		m_nTimeout = timeoutMs > 0 ? timeoutMs : 1000;
	}

	public synchronized void setListener(MulticastListener listener, int searchId) {
		m_listener = listener;
		m_nSearchId = searchId;
	}

	/** false ends the receiving and closes the socket. */
	public synchronized void setFlag(boolean flag) {
		m_bFlag = flag;
		if (!flag && m_socket != null) {
			m_socket.close();
		}
	}

	/** 0 when sent. */
	public synchronized int send(byte[] data) {
		if (data == null || !m_bFlag) {
			return -1;
		}
		try {
			if (m_socket == null || m_socket.isClosed()) {
				m_socket = new MulticastSocket();
				if (s_netInterface != null) {
					m_socket.setNetworkInterface(s_netInterface);
				}
				m_socket.setSoTimeout(RECEIVE_SLICE);
			}
			long now = System.currentTimeMillis();
			if (m_searchEnd == 0) {
				m_searchEnd = now + m_nTimeout;
			}
			m_lastSend = now;
			m_socket.send(new DatagramPacket(data, data.length,
					InetAddress.getByName(MULTICAST_GROUP), MULTICAST_PORT));
			if (m_thread == null) {
				m_thread = new Thread(new MulticastReceiver(this, m_socket), "MulticastClient");
				m_thread.setDaemon(true);
				m_thread.start();
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	// One pass of the receive loop; false when the receiver should end.
	boolean receiveOnce(MulticastSocket socket) {
		byte[] buf = new byte[65536];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		try {
			socket.receive(packet);
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(buf, packet.getOffset(), data, 0, data.length);
			MulticastListener listener;
			synchronized (this) {
				listener = m_listener;
			}
			if (listener != null) {
				// The listener reads the datagram from index 0, so it gets an exactly-sized copy.
				listener.onData(data, data.length, 0);
			}
		} catch (SocketTimeoutException e) {
			// a slice without data: check the timers below
		} catch (IOException e) {
			return endReceiver(socket);
		}
		MulticastListener finished = null;
		int searchId;
		synchronized (this) {
			long now = System.currentTimeMillis();
			searchId = m_nSearchId;
			if (!m_bFinished && now >= m_searchEnd) {
				m_bFinished = true;
				finished = m_listener;
			}
		}
		if (finished != null) {
			finished.onSearchFinish(searchId);
		}
		synchronized (this) {
			if (m_bFlag && System.currentTimeMillis() < m_lastSend + m_nTimeout) {
				return true;
			}
			return endReceiver(socket);
		}
	}

	private synchronized boolean endReceiver(MulticastSocket socket) {
		socket.close();
		if (m_socket == socket) {
			m_socket = null;
			m_thread = null;
		}
		return false;
	}
}
