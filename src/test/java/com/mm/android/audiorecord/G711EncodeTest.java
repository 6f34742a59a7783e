package com.mm.android.audiorecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class G711EncodeTest {
	// 16-bit LE samples 0, 1000, -1000, 32767, -32768, 100, -5 behind one byte of offset
	private static final byte[] PCM = {9, 0, 0, (byte) 0xE8, 0x03, 0x18, (byte) 0xFC, (byte) 0xFF, 0x7F, 0x00,
			(byte) 0x80, 0x64, 0x00, (byte) 0xFB, (byte) 0xFF};

	private static byte[] encode(AudioEncode encoder) {
		byte[] out = new byte[9];
		assertEquals(7, encoder.encode(PCM, 1, 14, out, 2));
		return out;
	}

	@Test
	public void aLawGivesTheStandardCodes() {
		assertArrayEquals(new byte[] {0, 0, (byte) 0xD5, (byte) 0xFA, 0x7A, (byte) 0xAA, 0x2A, (byte) 0xD3, 0x55},
				encode(new G711AEncode()));
	}

	@Test
	public void uLawGivesTheStandardCodes() {
		assertArrayEquals(new byte[] {0, 0, (byte) 0xFF, (byte) 0xCE, 0x4E, (byte) 0x80, 0x00, (byte) 0xF2, 0x7E},
				encode(new G711UEncode()));
	}
}
