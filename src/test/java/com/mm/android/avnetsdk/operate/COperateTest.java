package com.mm.android.avnetsdk.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import org.junit.Test;

public class COperateTest {
	/** A reply PDU that refuses what it reads, like a refused login. */
	static class RefusingPDU implements IPDU {
		byte[] got;

		public byte[] Serialize() {
			return new byte[32];
		}

		public boolean Deserialize(byte[] data) {
			got = data;
			return false;
		}
	}

	@Test
	public void aRefusedReplyStillWakesTheWaiterAndAResendForgetsIt() {
		RefusingPDU recv = new RefusingPDU();
		COperate op = new COperate(OpType.REQ_LOGIN);
		op.setSRPDU(new RefusingPDU(), recv);
		op.getSendPDU();
		byte[] packet = new byte[40];
		packet[0] = (byte) 0xB0;
		op.setRecvBuf(packet, 36);
		op.process();
		assertTrue(op.getWaitEvent().bSet);
		assertArrayEquals(java.util.Arrays.copyOf(packet, 36), recv.got);

		// second login round: the same operation is sent again and must wait for a new reply
		op.getSendPDU();
		assertFalse(op.getWaitEvent().bSet);
	}
}
