package com.mm.android.avnetsdk.module.device;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.tplayer.Event;
import com.mm.android.tplayer.ITPListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection to a device. A reader thread cuts the stream into whole packets (32-byte
 * header, body length as a little-endian DWORD at byte 4) and hands each to the device's
 * COperateData; a lost connection is told to the ITPListener.
 */
public class CTcpSocket {
	// Above this a body length can only be a broken stream.
	private static final int MAX_BODY = 16 * 1024 * 1024;

	public int m_channel = 0;
	public Event m_registerEvent = new Event(false);
	public byte[] m_registerAck = new byte[ProtocolDefine.HEADER_LEN];

	private Socket m_socket = null;
	private OutputStream m_output = null;
	private final Object m_writeLock = new Object();
	private volatile boolean m_bClosed = true;
	private String m_strIp = null;
	private int m_nPort = 0;
	private int m_nConnTimeout = 0;

	private CDevice m_device = null;
	private volatile COperateData m_operateData = null;
	private volatile ITPListener m_listener = null;
	private volatile boolean m_bDetectDisconnect = false;
	private volatile boolean m_bReconnect = false;
	private volatile byte[] m_keepLiveBuf = null;

	public CTcpSocket() {
	}

	/**
	 * A connected socket, or null after tryNum failed tries spanMs apart.
	 */
	public static CTcpSocket connectWithRetry(String ip, int port, int tryNum, int spanMs) {
		for (int i = 0; i < Math.max(1, tryNum); i++) {
			if (i > 0 && spanMs > 0) {
				try {
					Thread.sleep(spanMs);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			CTcpSocket socket = new CTcpSocket();
			if (socket.connect(ip, port, CManager.instance().getNetWorkParam().nConnTime) == 0) {
				return socket;
			}
		}
		return null;
	}

	/**
	 * 0 when connected; may be called again on the same object to retry.
	 */
	public int connect(String ip, int port, int timeoutMs) {
		close();
		Socket socket = new Socket();
		try {
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			socket.connect(new InetSocketAddress(ip, port), Math.max(0, timeoutMs));
			synchronized (m_writeLock) {
				m_socket = socket;
				m_output = socket.getOutputStream();
				m_strIp = ip;
				m_nPort = port;
				m_nConnTimeout = timeoutMs;
				m_bClosed = false;
			}
		} catch (IOException e) {
			LogHelper.d("CTcpSocket", "connect " + ip + ":" + port + " failed: " + e, null);
			closeQuietly(socket);
			return -1;
		} catch (IllegalArgumentException e) {
			closeQuietly(socket);
			return -1;
		}
		Thread reader = new Thread(new SocketReader(this, socket), "CTcpSocket " + ip + ":" + port);
		reader.setDaemon(true);
		reader.start();
		return 0;
	}

	/**
	 * 0 when the whole buffer was written. A failed write closes the connection, so its reader
	 * reports the loss.
	 */
	public int write(int nFlag, byte[] buf) {
		if (buf == null) {
			return -1;
		}
		Socket socket;
		synchronized (m_writeLock) {
			if (m_bClosed || m_output == null) {
				return -1;
			}
			socket = m_socket;
			try {
				m_output.write(buf);
				m_output.flush();
				return 0;
			} catch (IOException e) {
				LogHelper.d("CTcpSocket", "write failed: " + e, null);
			}
		}
		closeQuietly(socket);
		return -1;
	}

	public void close() {
		Socket socket;
		synchronized (m_writeLock) {
			m_bClosed = true;
			socket = m_socket;
			m_socket = null;
			m_output = null;
		}
		closeQuietly(socket);
	}

	public void heartbeat() {
		byte[] buf = m_keepLiveBuf;
		if (buf != null && !m_bClosed) {
			write(0, buf);
		}
	}

	public void setDevice(CDevice device) {
		m_device = device;
	}

	public void setOperateData(COperateData operateData) {
		m_operateData = operateData;
	}

	public void setTpListener(ITPListener listener) {
		m_listener = listener;
	}

	public void setDetectDisconnect(boolean bDetect) {
		m_bDetectDisconnect = bDetect;
	}

	public void setReconnectEnable(boolean bReconnect) {
		m_bReconnect = bReconnect;
	}

	public void setKeepLiveBuf(byte[] buf) {
		m_keepLiveBuf = buf;
	}

	// Reader thread body: whole packets until the stream ends.
	void readLoop(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			byte[] header = new byte[ProtocolDefine.HEADER_LEN];
			while (true) {
				readFully(in, header, 0, header.length);
				int bodyLen = ExtByte.DINT(header, ProtocolDefine.OFF_BODY_LEN);
				if (bodyLen < 0 || bodyLen > MAX_BODY) {
					throw new IOException("bad body length " + bodyLen);
				}
				// COperateData reads packets from index 0 to the array's end, so each gets its own
				// exactly-sized array.
				byte[] packet = new byte[header.length + bodyLen];
				System.arraycopy(header, 0, packet, 0, header.length);
				readFully(in, packet, header.length, bodyLen);
				onPacket(packet);
			}
		} catch (IOException e) {
			// the stream ended or failed; onLost tells whether that was wanted
		}
		onLost(socket);
	}

	private void onPacket(byte[] packet) {
		// the device acknowledges a sub-connection's register with the same command
		if (packet[0] == (byte) ProtocolDefine.CMD_SUBCONN_REG) {
			m_registerAck = packet;
			synchronized (m_registerEvent) {
				m_registerEvent.setEvent();
				m_registerEvent.notifyAll();
			}
			return;
		}
		COperateData operateData = m_operateData;
		if (operateData == null) {
			return;
		}
		try {
			operateData.processPacket(packet, 0, packet.length, m_channel);
		} catch (RuntimeException e) {
			// one bad packet (or one arriving while its device is cleaned) must not end the reader
			LogHelper.d("CTcpSocket", "packet 0x" + Integer.toHexString(packet[0] & 0xFF) + " dropped: " + e, null);
		}
	}

	private void onLost(Socket socket) {
		int handle;
		synchronized (m_writeLock) {
			// closed by us, or already replaced by a newer connect: nothing to tell
			if (m_bClosed || socket != m_socket) {
				closeQuietly(socket);
				return;
			}
			handle = socket.getLocalPort();
		}
		close();
		ITPListener listener = m_listener;
		if (m_bReconnect && connect(m_strIp, m_nPort, m_nConnTimeout) == 0) {
			if (listener != null) {
				listener.onReconnect(handle);
			}
			return;
		}
		if (m_bDetectDisconnect && listener != null) {
			listener.onDisconnect(handle);
		}
	}

	private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(buf, off, len);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
