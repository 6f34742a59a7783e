package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.tplayer.Event;

/** One request and the reply it waits for. */
public class COperate {
	private OpType m_opType;
	private IPDU m_sendPDU;
	private IPDU m_recvPDU;
	private byte[] m_recvBuf;
	private int m_nRecvLen;
	private final Event m_waitEvent = new Event(false);

	/** Fire-and-forget: never stored, so no reply finds it. */
	public COperate() {
		this(OpType.NULL);
	}

	public COperate(OpType type) {
		m_opType = type;
	}

	public OpType getOpType() {
		return m_opType;
	}

	public void setSendPDU(IPDU pdu) {
		m_sendPDU = pdu;
	}

	/**
	 * Called once per send (CDevice serializes what this returns), so the wait event is cleared
	 * here: a re-sent operation must not see the previous round's reply as its own.
	 */
	public IPDU getSendPDU() {
		synchronized (m_waitEvent) {
			m_waitEvent.resetEvent();
		}
		return m_sendPDU;
	}

	public void setRecvPDU(IPDU pdu) {
		m_recvPDU = pdu;
	}

	public IPDU getRecvPDU() {
		return m_recvPDU;
	}

	public void setSRPDU(IPDU send, IPDU recv) {
		m_sendPDU = send;
		m_recvPDU = recv;
	}

	public Event getWaitEvent() {
		return m_waitEvent;
	}

	public void setRecvBuf(byte[] buf, int len) {
		m_recvBuf = buf;
		m_nRecvLen = len;
	}

	/**
	 * Reads the reply into the receive PDU and wakes the waiter. The waiter is woken whatever
	 * Deserialize returns: a refused login or an F6 get whose Deserialize returns false is still
	 * a reply, read by the caller after the wait.
	 */
	public void process() {
		try {
			if (m_recvPDU != null && m_recvBuf != null) {
				byte[] data = m_recvBuf;
				if (m_nRecvLen >= 0 && m_nRecvLen < m_recvBuf.length) {
					data = new byte[m_nRecvLen];
					System.arraycopy(m_recvBuf, 0, data, 0, m_nRecvLen);
				}
				m_recvPDU.Deserialize(data);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			synchronized (m_waitEvent) {
				m_waitEvent.setEvent();
				m_waitEvent.notifyAll();
			}
		}
	}
}
