package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertEquals;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInDvr;

/** The record search request and reply as CPlayBack pages through them, against the stand-in DVR. */
public class SearchRecordTest {
	private StandInDvr dvr;
	private Socket socket;

	@Before
	public void setUp() throws Exception {
		dvr = new StandInDvr("admin", "pw", 4);
		socket = new Socket("127.0.0.1", dvr.start());
		socket.setSoTimeout(5000);
	}

	@After
	public void tearDown() throws Exception {
		socket.close();
		dvr.stop();
	}

	private DIRINFO2[] search(int channel, AV_Time from, AV_Time to, int continueFlag) throws Exception {
		SearchRecordRequest req = new SearchRecordRequest();
		req.setParam(from, to, channel, 0, 0, continueFlag, true, false);
		socket.getOutputStream().write(req.Serialize());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[32];
		in.readFully(head);
		byte[] reply = new byte[32 + ExtByte.DINT(head, 4)];
		System.arraycopy(head, 0, reply, 0, 32);
		in.readFully(reply, 32, reply.length - 32);
		assertEquals((byte) 0xB6, reply[0]);
		SearchRecordResponse resp = new SearchRecordResponse();
		resp.Deserialize(reply);
		return resp.m_searchResult;
	}

	@Test
	public void pageHoldsTheChannelsRecordsInTheWindowAndTheNextPageStartsAfterTheLastEnd() throws Exception {
		dvr.addRecording(1, 2024, 5, 6, 23, 50, 0, 900); // ends 00:05:00 next day
		dvr.addRecording(1, 2024, 5, 7, 0, 10, 0, 60);
		dvr.addRecording(0, 2024, 5, 7, 0, 0, 0, 60);
		dvr.addRecording(1, 2024, 5, 8, 0, 0, 0, 60);
		AV_Time from = new AV_Time(2024, 5, 6, 23, 0, 0, 0);
		AV_Time to = new AV_Time(2024, 5, 7, 23, 0, 0, 0);

		DIRINFO2[] page = search(1, from, to, 0);
		assertEquals(2, page.length);
		DIRINFO2 first = page[0];
		assertEquals(2024, first.nEYear);
		assertEquals(7, first.nEDay);
		assertEquals(0, first.nEHour);
		assertEquals(5, first.nEMin);
		assertEquals(50, first.nSMin);
		assertEquals(1, first.nAudioOrVideo);
		assertEquals(10, page[1].nSMin);
		// the start cluster names the file in the download request
		assertEquals(2, page[1].nStartCluster);

		AV_Time lastEnd = new AV_Time(page[1].nEYear, page[1].nEMonth, page[1].nEDay, page[1].nEHour, page[1].nEMin,
				page[1].nESec, 0);
		assertEquals(0, search(1, lastEnd, to, 1).length);
	}
}
