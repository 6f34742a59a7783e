/*
 * Runs AVNetSDK's configuration calls against a ConfigDvr and checks that values written come back
 * on the next read. Tests that loop over FORMS repeat the same round trip for each form the device
 * is told to use, then check with lastServed that the device answered in that form. Block calls go
 * through device and block, and calls by config name go through ConfigDvr's get and set. Each
 * ConfigDvr is closed in finally, so the next form starts from a new login.
 */
package com.mm.android.avnetsdk.module.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DvrConfigResponder;

/** The configuration jobs through AVNetSDK against the stand-in DVR, in each form it may be told to use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
	/**
	 * Forms the device can be told to serve; the DDNS test uses only binary and f6.
	 */
	private static final String[] FORMS = {"binary", "f5", "f6"};

	/**
	 * Calls set or get by flag; a failed call gives null, so a test can assert null for a refused
	 * set.
	 */
	private static AV_OUT_Config device(ConfigDvr d, boolean set, AV_IN_Config in) {
		AV_OUT_Config out = new AV_OUT_Config();
		boolean ok = set ? AVNetSDK.AV_SetDeviceConfig(d.handle, in, out) : AVNetSDK.AV_GetDeviceConfig(d.handle, in, out);
		return ok ? out : null;
	}

	/**
	 * nExpandData is a byte, so expand values above 127 wrap.
	 */
	private static AV_IN_Config block(E_ConfigType type, int cfg, int sub, int expand, Object setBuffer) {
		AV_IN_Config in = new AV_IN_Config();
		in.type = type;
		in.nNormalCfgType = cfg;
		in.nNormalCfgSubType = sub;
		in.nExpandData = (byte) expand;
		in.setBuffer = setBuffer;
		return in;
	}

	@Test
	public void mediaAbilityIsAskedAtLoginAndReadable() {
		// With EXTRA_STREAM false in the device state, the login reports no sub stream.
		ConfigDvr d = new ConfigDvr("binary", DvrConfigResponder.EXTRA_STREAM, Boolean.FALSE);
		try {
			assertFalse(((CDevice) d.handle).getSupportSub());
			AV_IN_Config in = block(E_ConfigType.MEDIA_CAPABILITY, 0, 0, 0, null);
			CFG_MediaAbility ability = new CFG_MediaAbility();
			// The reply's value is a byte array, whose int at offset 4 is checked below.
			ability.nInfoType = -46;
			in.value = ability;
			byte[] masks = (byte[]) device(d, false, in).value;
			assertEquals(0x1F, ExtByte.DINT(masks, 4));
			// The media capability block cannot be set, so device returns null.
			assertEquals(null, device(d, true, in));
		} finally {
			d.close();
		}
		// Without EXTRA_STREAM, the login reports a sub stream.
		d = new ConfigDvr("binary");
		try {
			assertTrue(((CDevice) d.handle).getSupportSub());
		} finally {
			d.close();
		}
	}

	@Test
	public void normalAndSysBlocksAreWrittenBack() {
		ConfigDvr d = new ConfigDvr("binary");
		try {
			// NORMAL_CFG type -116 reads as text holding the DDNS address; after dvr1 is replaced
			// with cam9 and the bytes are written back, the next read must show cam9.
			String text = new String((byte[]) device(d, false, block(E_ConfigType.NORMAL_CFG, -116, 0, 0, null)).value);
			assertTrue(text.contains("ddns.example"));
			device(d, true, block(E_ConfigType.NORMAL_CFG, -116, 0, 0, text.replace("dvr1", "cam9").getBytes()));
			assertTrue(new String((byte[]) device(d, false, block(E_ConfigType.NORMAL_CFG, -116, 0, 0, null)).value)
					.contains("cam9"));

			// SYS_CFG 125, sub 1, expand 2 reads a byte sheet; byte 1 is set to 8, written, then
			// read back.
			byte[] sheet = (byte[]) device(d, false, block(E_ConfigType.SYS_CFG, 125, 1, 2, null)).value;
			sheet[1] = 8;
			device(d, true, block(E_ConfigType.SYS_CFG, 125, 1, 2, sheet));
			assertEquals(8, ((byte[]) device(d, false, block(E_ConfigType.SYS_CFG, 125, 1, 2, null)).value)[1]);
			// the other channel's week is its own
			assertEquals(0, ((byte[]) device(d, false, block(E_ConfigType.SYS_CFG, 125, 1, 1, null)).value)[1]);
		} finally {
			d.close();
		}
	}

	@Test
	public void channelNamesAndMmsAreWrittenBack() {
		ConfigDvr d = new ConfigDvr("binary");
		try {
			AV_IN_Config names = block(E_ConfigType.CHANNEL_NAME, 0, 0, 0, null);
			// The two channels start named Channel1 and Channel2; the same in object is reused,
			// its value holding the names to set.
			assertArrayEquals(new String[] {"Channel1", "Channel2"}, (String[]) device(d, false, names).value);
			names.value = new String[] {"Door", "Yard"};
			device(d, true, names);
			assertArrayEquals(new String[] {"Door", "Yard"}, (String[]) device(d, false, names).value);

			AV_IN_Config mms = block(E_ConfigType.MMS_CFG, 0, 0, 0, null);
			// MMS text in CRLF lines, which must read back unchanged.
			mms.value = "Enable:1\r\nReceiver:555\r\n";
			device(d, true, mms);
			assertEquals(mms.value, device(d, false, block(E_ConfigType.MMS_CFG, 0, 0, 0, null)).value);
		} finally {
			d.close();
		}
	}

	@Test
	public void alarmInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				// Channel -1 gives one table per channel (two); a single channel gives one table.
				assertEquals(form, 2, d.<Alarm>get("Alarm", -1).tables.length);
				Alarm alarm = d.get("Alarm", 1);
				assertEquals(1, alarm.tables.length);
				alarm.tables[0].enable = true;
				alarm.tables[0].sensorType = "NC";
				alarm.tables[0].eventHandler.nRecordMask = 3;
				d.set("Alarm", 1, alarm);
				Alarm back = d.get("Alarm", 1);
				assertTrue(form, back.tables[0].enable);
				assertEquals(form, "NC", back.tables[0].sensorType);
				assertEquals(form, 3, back.tables[0].eventHandler.nRecordMask);
				// Channel 0 was not written, so its table stays disabled.
				assertFalse(form, d.<Alarm>get("Alarm", 0).tables[0].enable);
				// The device served the last read in the form asked for.
				assertEquals(form, d.lastServed());
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void motionDetectInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				MotionDetect md = d.get("MotionDetect", 0);
				md.tables[0].level = 5;
				md.tables[0].region[0] = 5;
				d.set("MotionDetect", 0, md);
				MotionDetect back = d.get("MotionDetect", 0);
				assertEquals(form, 5, back.tables[0].level);
				assertEquals(form, 5L, back.tables[0].region[0]);
				// Row 1 was not written and keeps (1<<22)-1, its low 22 bits set, while row 0 now
				// holds 5.
				assertEquals(form, (1L << 22) - 1, back.tables[0].region[1]);
				assertEquals(form, d.lastServed());
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void blindDetectInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				BlindDetect bd = d.get("BlindDetect", 1);
				// Channel 1's blind detect starts disabled in every form.
				assertFalse(form, bd.tables[0].enable);
				bd.tables[0].enable = true;
				bd.tables[0].level = 6;
				d.set("BlindDetect", 1, bd);
				BlindDetect back = d.get("BlindDetect", 1);
				assertTrue(form, back.tables[0].enable);
				assertEquals(form, 6, back.tables[0].level);
				assertEquals(form, d.lastServed());
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void recordPlanInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				Record record = d.get("Record", 0);
				// Entry [2][1] of the first table's time sections gets hours 8 to 12 with the
				// motion flag.
				TimeSection s = record.tables[0].stuTimeSect[2][1];
				s.nBeginHour = 8;
				s.nEndHour = 12;
				s.bMotion = true;
				d.set("Record", 0, record);
				TimeSection back = d.<Record>get("Record", 0).tables[0].stuTimeSect[2][1];
				assertEquals(form, 8, back.nBeginHour);
				assertEquals(form, 12, back.nEndHour);
				assertTrue(form, back.bMotion);
				// bGeneral stays false, since only the motion flag was set.
				assertFalse(form, back.bGeneral);
				assertEquals(form, d.lastServed());
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void encodeInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				// Channel -1 gives a list with both channels' encode settings; channel 1's main
				// stream starts 704 wide.
				List<Encode> all = d.get("Encode", -1);
				assertEquals(form, 2, all.size());
				assertEquals(form, 704, all.get(1).mainFormat[0].VideoWidth);
				all.get(1).mainFormat[0].VideoFPS = 12;
				all.get(1).mainFormat[0].VideoBitRate = 512;
				all.get(1).extraFormat[0].VideoWidth = 176;
				all.get(1).extraFormat[0].VideoHeight = 144;
				// The whole list is passed while only channel 1 is set.
				d.set("Encode", 1, all);
				// Reading one channel gives a one-element list.
				Encode back = d.<List<Encode>>get("Encode", 1).get(0);
				assertEquals(form, 12, back.mainFormat[0].VideoFPS);
				assertEquals(form, 512, back.mainFormat[0].VideoBitRate);
				assertEquals(form, 176, back.extraFormat[0].VideoWidth);
				// Channel 0 keeps its FPS of 25.
				assertEquals(form, 25, d.<List<Encode>>get("Encode", 0).get(0).mainFormat[0].VideoFPS);
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void encodeOverF5FailsForAChannelTheCallersListCannotGive() {
		ConfigDvr d = new ConfigDvr("f5");
		try {
			// Reading channel 1 gives a one-element list, with channel 1 at index 0.
			List<Encode> one = d.get("Encode", 1);
			// one channel is read from the list at its own index
			assertFalse(d.trySet("Encode", 1, one));
			assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
			// For all channels, a null at index 0 fails too, even with channel 1's settings at
			// index 1.
			assertFalse(d.trySet("Encode", -1, Arrays.asList(null, one.get(0))));
			assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
		} finally {
			d.close();
		}
	}

	@Test
	public void ddnsInBinaryAndF6() {
		for (String form : new String[] {"binary", "f6"}) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				DDNS ddns = d.get("DDNS", -1);
				assertEquals(form, "ddns.example", ddns.tables[0].address);
				ddns.tables[0].hostName = "cam7";
				ddns.tables[0].enable = false;
				d.set("DDNS", -1, ddns);
				DDNS back = d.get("DDNS", -1);
				assertEquals(form, "cam7", back.tables[0].hostName);
				assertFalse(form, back.tables[0].enable);
				assertEquals(form, d.lastServed());
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void storageEventsAndFlashLightOverF6() throws Exception {
		ConfigDvr d = new ConfigDvr("f6");
		try {
			// Four JSON tables over f6: each has Enable flipped, written, then checked on reading
			// back.
			for (String name : new String[] {"StorageNotExist", "StorageFailure", "StorageLowSpace", "FlashLight"}) {
				JSONObject table = d.get(name, -1);
				table.put("Enable", !table.getBoolean("Enable"));
				d.set(name, -1, table);
				assertEquals(name, table.getBoolean("Enable"), d.<JSONObject>get(name, -1).getBoolean("Enable"));
			}
			// LowerLimit stays 10 after the Enable writes.
			assertEquals(10, d.<JSONObject>get("StorageLowSpace", -1).getInt("LowerLimit"));
		} finally {
			d.close();
		}
		d = new ConfigDvr("binary");
		try {
			// The binary form has no such table, so the set fails with AV_Unsupport_Error.
			assertFalse(d.trySet("StorageFailure", -1, new JSONObject()));
			assertEquals(AVNetSDK.AV_Unsupport_Error, AVNetSDK.AV_GetLastError());
		} finally {
			d.close();
		}
	}

	@Test
	public void newConfigByName() throws Exception {
		ConfigDvr d = new ConfigDvr("f5");
		try {
			AV_IN_NewConfig in = new AV_IN_NewConfig();
			in.strCfgName = "Record";
			in.nChannelID = 1;
			AV_OUT_NewConfig out = new AV_OUT_NewConfig();
			assertTrue(AVNetSDK.AV_GetNewDeviceConfig(d.handle, in, out));
			// The JSON text must contain "PreRecord":5 exactly so; otherwise replace changes
			// nothing and the check for 9 fails.
			in.setBuffer = ((String) out.value).replace("\"PreRecord\":5", "\"PreRecord\":9");
			assertTrue(AVNetSDK.AV_SetNewDeviceConfig(d.handle, in, out));
			// The typed read shows the value that was set as raw text.
			assertEquals(9, d.<Record>get("Record", 1).tables[0].preRecord);

			// a motion table without Region reads as one with no region rows
			in.strCfgName = "MotionDetect";
			assertTrue(AVNetSDK.AV_GetNewDeviceConfig(d.handle, in, out));
			JSONObject raw = new JSONObject((String) out.value);
			raw.getJSONArray("MotionDetect").getJSONObject(0).remove("Region");
			in.setBuffer = raw.toString();
			assertTrue(AVNetSDK.AV_SetNewDeviceConfig(d.handle, in, out));
			MotionDetect md = d.get("MotionDetect", 1);
			// Level keeps its value of 3, and the missing Region becomes an empty array.
			assertEquals(3, md.tables[0].level);
			assertEquals(0, md.tables[0].region.length);
		} finally {
			d.close();
		}
	}

	@Test
	public void configCapsInEachForm() {
		for (String form : FORMS) {
			ConfigDvr d = new ConfigDvr(form);
			try {
				AV_IN_ConfigCaps in = new AV_IN_ConfigCaps();
				in.channelId = 1;
				// The encode list of all channels, from the same login, asked for channel 1's Main
				// stream.
				in.encodeArray = d.get("Encode", -1);
				in.streamType = "Main";
				AV_OUT_ConfigCaps out = new AV_OUT_ConfigCaps();
				assertTrue(form, AVNetSDK.AV_GetConfigCaps(d.handle, in, out));
				EncodeCapabilities caps = (EncodeCapabilities) out.Capabilities.get(0);
				assertTrue(form, caps.mainFormat[0].VideoResolutionTypes.contains("D1"));
				// The extra stream offers exactly CIF and QCIF, in that order.
				assertEquals(form, "[CIF, QCIF]", caps.extraFormat[0].VideoResolutionTypes.toString());
				assertTrue(form, caps.mainFormat[0].FPSMax >= 25 && caps.extraFormat[0].BitRateMax > 0);
			} finally {
				d.close();
			}
		}
	}

	@Test
	public void configCapsAskedFirstAfterLoginOverF6() {
		ConfigDvr d = new ConfigDvr("f6");
		// The encode list is taken from a first login and kept after that login closes.
		List<Encode> encode;
		try {
			encode = d.get("Encode", -1);
		} finally {
			d.close();
		}
		// a new login has fetched no config names yet
		d = new ConfigDvr("f6");
		try {
			AV_IN_ConfigCaps in = new AV_IN_ConfigCaps();
			in.channelId = 0;
			in.encodeArray = encode;
			in.streamType = "Main";
			AV_OUT_ConfigCaps out = new AV_OUT_ConfigCaps();
			// The caps call is the first call after this login; it must succeed without an earlier
			// get on it.
			assertTrue(AVNetSDK.AV_GetConfigCaps(d.handle, in, out));
			assertTrue(((EncodeCapabilities) out.Capabilities.get(0)).mainFormat[0].VideoResolutionTypes.contains("D1"));
		} finally {
			d.close();
		}
	}

	@Test
	public void alarmCapsTalkFormatAndTransmit() {
		ConfigDvr d = new ConfigDvr("f6");
		try {
			CDevice device = (CDevice) d.handle;
			// Both alarm counts are zeroed, so the checks show that AV_GetAlarmCaps writes them.
			device.getDevInfo().alarminputcount = device.getDevInfo().alarmoutputcount = 0;
			assertTrue(AVNetSDK.AV_GetAlarmCaps(d.handle, new AV_IN_AlarmCaps(), new AV_OUT_AlarmCaps()));
			// Inputs equal the channel count (two), with one output.
			assertEquals(d.dvr.getChannels(), device.getDevInfo().alarminputcount);
			assertEquals(1, device.getDevInfo().alarmoutputcount);

			AV_OUT_TalkFormat formats = new AV_OUT_TalkFormat();
			assertTrue(AVNetSDK.AV_QueryTalkFormat(d.handle, new AV_IN_TalkFormat(), formats));
			// Two talk formats; the first has encode type 2 at 8000 samples per second.
			assertEquals(2, formats.lstAudioFormat.size());
			assertEquals(2, formats.lstAudioFormat.get(0).nEncodeType);
			assertEquals(8000, formats.lstAudioFormat.get(0).nSamplesPerSecond);

			AV_IN_Transmit in = new AV_IN_Transmit();
			AV_OUT_Transmit out = new AV_OUT_Transmit();
			in.methodName = "WLAN_GET";
			assertTrue(AVNetSDK.AV_TransimtForConfig(d.handle, in, out));
			in.methodName = "WLAN_SET";
			// Puts "home" in place of the empty SSID in the WLAN_GET reply text, which must
			// contain "SSID":"" exactly so.
			in.content = ((String) out.value).replace("\"SSID\":\"\"", "\"SSID\":\"home\"");
			assertTrue(AVNetSDK.AV_TransimtForConfig(d.handle, in, out));
			in.methodName = "WLAN_GET";
			assertTrue(AVNetSDK.AV_TransimtForConfig(d.handle, in, out));
			assertTrue((String) out.value, ((String) out.value).contains("\"SSID\":\"home\""));
			in.methodName = "WLAN_SEARCH";
			// WLAN_SEARCH only has to succeed; its reply is not checked.
			assertTrue(AVNetSDK.AV_TransimtForConfig(d.handle, in, out));
		} finally {
			d.close();
		}
	}
}
