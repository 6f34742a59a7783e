/*
 * Checks the config rules by driving a ConfigDvr through the public AVNetSDK calls. Each ConfigDvr
 * serves one wire form (binary, f5 or f6) with optional responder state, and each test closes it
 * in a finally block. Device return codes are put into the responder state before a call, and the
 * last error is read right after the call fails. Results are read back through get, set,
 * AV_GetLastError or the raw AV_GetDeviceConfig bytes.
 */
package com.mm.android.avnetsdk.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AlarmGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.BlindDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.MotionDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.RecordGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DvrConfigResponder;

/** The rules the config jobs rest on: protocol choice, device return codes, time sections. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

	/**
	 * Opens a device that offers one form, with optional key/value state pairs, fetches channel 0
	 * of Alarm and reports which form answered; close runs in finally so a failed get still frees
	 * the device.
	 */
	private static String formUsed(String offered, Object... state) {
		ConfigDvr d = new ConfigDvr(offered, state);
		try {
			d.get("Alarm", 0);
			return d.lastServed();
		} finally {
			d.close();
		}
	}

	@Test
	public void protocolFollowsTheDeviceFrameworkAndItsConfigNames() {
		assertEquals("binary", formUsed("binary"));
		assertEquals("f5", formUsed("f5"));
		assertEquals("f6", formUsed("f6"));
		// a V3 device that does not offer the name over F6 falls back to the V2 answer
		assertEquals("binary", formUsed("f6", DvrConfigResponder.MEMBERS, Arrays.asList("Encode")));
	}

	/**
	 * Puts the device return code into the responder state, then asks for the named config on
	 * channel 0; the result is true only when the call failed and the last error is the expected
	 * one, so an unexpected success or a wrong error both fail the assertion.
	 */
	private static boolean getFails(ConfigDvr d, String name, int code, int lastError) {
		d.dvr.state.put(DvrConfigResponder.CODE, code);
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		in.strCfgName = name;
		in.nChannelID = 0;
		boolean ok = AVNetSDK.AV_GetNewDeviceConfigEx(d.handle, in, new AV_OUT_NewConfigEx());
		return !ok && AVNetSDK.AV_GetLastError() == lastError;
	}

	@Test
	public void deviceReturnCodesBecomeLastErrors() {
		ConfigDvr d = new ConfigDvr("f6");
		try {
			// Fetched before any code is planted, so the later set has a real record to send.
			MotionDetect md = d.get("MotionDetect", 0);
			assertTrue(getFails(d, "MotionDetect", 2, AVNetSDK.AV_Illegal_Param));
			assertTrue(getFails(d, "MotionDetect", 9, AVNetSDK.AV_Error_Unknow));
			d.dvr.state.put(DvrConfigResponder.CODE, 3);
			assertFalse(d.trySet("MotionDetect", 0, md));
			assertEquals(AVNetSDK.AV_CAN_NOT_SET_NOW, AVNetSDK.AV_GetLastError());
		} finally {
			d.close();
		}
		// The F5 form maps its own codes: 1 to AV_Error and 4 to AV_NO_PERMISSION.
		d = new ConfigDvr("f5");
		try {
			assertTrue(getFails(d, "Record", 1, AVNetSDK.AV_Error));
			assertTrue(getFails(d, "Alarm", 4, AVNetSDK.AV_NO_PERMISSION));
		} finally {
			d.close();
		}
	}

	@Test
	public void aGoodF6ReplyReadsAsSuccess() throws Exception {
		// A minimal F6 reply with result true and an empty table, placed after 32 leading zero
		// bytes; all four get-config responses must accept it.
		byte[] body = "{\"result\":true,\"params\":{\"table\":[]}}".getBytes("utf-8");
		byte[] reply = new byte[32 + body.length];
		System.arraycopy(body, 0, reply, 32, body.length);
		assertTrue(new MotionDetectGetConfigResponse().Deserialize(reply));
		assertTrue(new RecordGetConfigResponse().Deserialize(reply));
		assertTrue(new AlarmGetConfigResponse().Deserialize(reply));
		assertTrue(new BlindDetectGetConfigResponse().Deserialize(reply));
	}

	@Test
	public void resolutionsFollowTheMaskWhileTheDevicesMapIsUnknown() {
		// With a null map the names come from the mask alone: mask 1 for the main stream gives D1,
		// and bit 3 of the first sub mask gives CIF.
		assertEquals(Arrays.asList("D1"), LocalConfigCapUtil.getMainResolutionType(1, "DH_DVR_N51", null));
		assertEquals(Arrays.asList("CIF"), LocalConfigCapUtil.getSubResolutionType(new int[] {1 << 3}, 0, 0, 0, "DH_DVR_N5", null));
	}

	@Test
	public void timeSectionsCarryRecordTypesAndEndOfDay() {
		ConfigDvr d = new ConfigDvr("f6");
		try {
			// Section [0][0] of the first table is the whole-day section served over F6.
			TimeSection allDay = d.<Record>get("Record", 0).tables[0].stuTimeSect[0][0];
			// "24:00:00" on the wire is the end of the day
			assertEquals(23, allDay.nEndHour);
			assertEquals(59, allDay.nEndSecond);
			assertTrue(allDay.bGeneral && !allDay.bMotion);
		} finally {
			d.close();
		}
		d = new ConfigDvr("binary");
		try {
			Record record = d.get("Record", 0);
			TimeSection s = record.tables[0].stuTimeSect[0][1];
			// Marks the second section of the first day with two record types before writing it
			// back over the binary form.
			s.bMotion = true;
			s.bAlarm = true;
			d.set("Record", 0, record);
			// Reads the config back as raw bytes through AV_GetDeviceConfig instead of the parsed
			// record, so the stored flags can be checked byte by byte.
			AV_IN_Config in = new AV_IN_Config();
			in.type = E_ConfigType.SYS_CFG;
			in.nNormalCfgType = 125;
			in.nNormalCfgSubType = 1;
			in.nExpandData = 1;
			AV_OUT_Config out = new AV_OUT_Config();
			assertTrue(AVNetSDK.AV_GetDeviceConfig(d.handle, in, out));
			// the second section of the week's first day: motion | alarm
			assertEquals(TimeSection.TYPE_MOTION | TimeSection.TYPE_ALARM, ((byte[]) out.value)[8]);
		} finally {
			d.close();
		}
	}
}
