package com.mm.android.avnetsdk.protocolstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_Time;

import org.junit.Test;

public class ProtocolDefineTest {
	private static AV_Time t(int y, int mo, int d, int h, int mi, int s) {
		return new AV_Time(y, mo, d, h, mi, s, 0);
	}

	@Test
	public void secondsAcrossMonthAndLeapDayAndBack() {
		// playback offsets within a file, and player positions turned back into times
		assertEquals(150, ProtocolDefine.getDifSeconds(t(2024, 3, 1, 0, 2, 0), t(2024, 2, 29, 23, 59, 30)));
		AV_Time back = ProtocolDefine.getAV_Time((int) ProtocolDefine.getSeconds(t(2023, 12, 31, 23, 59, 59)) + 1);
		assertEquals(0, ProtocolDefine.timeCmp(back, t(2024, 1, 1, 0, 0, 0)));
	}

	@Test
	public void timeCmpOrdersByTheFirstDifferingField() {
		assertTrue(ProtocolDefine.timeCmp(t(2024, 1, 2, 0, 0, 0), t(2024, 1, 1, 23, 59, 59)) > 0);
		assertTrue(ProtocolDefine.timeCmp(t(2024, 1, 1, 10, 0, 0), t(2024, 1, 1, 10, 0, 1)) < 0);
	}
}
