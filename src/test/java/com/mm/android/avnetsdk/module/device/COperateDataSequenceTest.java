/*
 * Tests how COperateData hands incoming packets to pending CSequenceOperate entries. Each test
 * registers operations, each with a sequence id and a response PDU. It then feeds a framed reply
 * to processPacket as a buffer, offset and length. It checks that only the matching operation's
 * wait event is set and that its response is filled. F6 replies match on their id, F4 replies on
 * the TransactionID line, and a call-state notice reaches the notify listener instead of an
 * operation.
 */
package com.mm.android.avnetsdk.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SessionRequest;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Replies find their pending operation by the sequence id the request carried. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class COperateDataSequenceTest {
	/**
	 * Queues an operation whose reply will be parsed into recv; no request PDU is set, since only
	 * the reply is matched.
	 */
	private static CSequenceOperate pending(COperateData data, int id, Object recv) {
		CSequenceOperate op = new CSequenceOperate();
		op.setSequenceID(id);
		op.setSRPDU(null, (com.mm.android.avnetsdk.protocolstack.IPDU) recv);
		data.addOperate(op);
		return op;
	}

	@Test
	public void anF6ReplyCompletesOnlyTheOperationWithItsId() {
		COperateData data = new COperateData();
		F6CommonResponse other = new F6CommonResponse();
		F6CommonResponse mine = new F6CommonResponse();
		CSequenceOperate opOther = pending(data, 7, other);
		CSequenceOperate opMine = pending(data, 8, mine);

		// Id 8 appears both in the JSON and in the frame, so the reply matches opMine and not
		// opOther, which has id 7.
		byte[] reply = ProtocolDefine.frameF6("{\"result\":true,\"params\":{},\"id\":8}", 8, new byte[4]);
		data.processPacket(reply, 0, reply.length, 0);

		assertTrue(opMine.getWaitEvent().bSet);
		assertTrue(mine.bOK && mine.bRetResult);
		assertFalse(opOther.getWaitEvent().bSet);
	}

	@Test
	public void anF4ReplyIsFoundByTheTransactionIdOfItsFirstLine() {
		COperateData data = new COperateData();
		SessionRequest req = new SessionRequest();
		SessionResponse resp = new SessionResponse();
		// The operation takes the request's own sequence, which the reply must echo in its
		// TransactionID line.
		CSequenceOperate op = pending(data, req.mSequence, resp);

		// Header lines end in CRLF and a blank line closes the block; the parsed pairs land in
		// resp.mMap.
		byte[] reply = ProtocolDefine.packet(ProtocolDefine.CMD_F4, ("TransactionID:" + req.mSequence
				+ "\r\nFaultCode:OK\r\nPort:5000\r\nConnectionID:3\r\n\r\n").getBytes());
		data.processPacket(reply, 0, reply.length, 0);

		assertTrue(op.getWaitEvent().bSet);
		assertEquals("OK", resp.mMap.get("FaultCode"));
		assertEquals("3", resp.mMap.get("ConnectionID"));
	}

	@Test
	public void anF6AtAnOffsetInALargerBufferIsReadFromItsOwnBytes() {
		COperateData data = new COperateData();
		final List<String> states = new ArrayList<String>();
		data.setNotifyListener(null, new IAV_NotifyProcess() {
			public void onNotify(AV_HANDLE talk, String callState, AV_HANDLE device) {
				states.add(callState);
			}
		});
		F6CommonResponse mine = new F6CommonResponse();
		CSequenceOperate op = pending(data, 8, mine);
		byte[] reply = ProtocolDefine.frameF6("{\"result\":true,\"params\":{},\"id\":8}", 8, new byte[4]);
		byte[] notice = ProtocolDefine.frameF6("{\"method\":\"client.notifyCallState\","
				+ "\"params\":{\"state\":{\"State\":\"Hangup\"}}}", 0, null);
		// Three bytes in front and five after check that processPacket honours the offset and
		// length, rather than reading from index 0 or to the buffer's end.
		byte[] buf = new byte[3 + reply.length + notice.length + 5];
		System.arraycopy(reply, 0, buf, 3, reply.length);
		System.arraycopy(notice, 0, buf, 3 + reply.length, notice.length);
		// Each packet is handed over with its own offset and length, the reply first.
		data.processPacket(buf, 3, reply.length, 0);
		data.processPacket(buf, 3 + reply.length, notice.length, 0);

		assertTrue(op.getWaitEvent().bSet);
		assertTrue(mine.bOK && mine.bRetResult);
		assertEquals(Arrays.asList("Hangup"), states);
	}
}
