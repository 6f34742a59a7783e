package com.mm.android.audiorecord;

/**
 * ITU-T G.711 A-law: one byte a sample.
 */
public class G711AEncode implements AudioEncode {
	public int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
		int n = srcLen / 2;
		for (int i = 0; i < n; i++) {
			int pcm = (short) ((src[srcOff + 2 * i] & 0xFF) | src[srcOff + 2 * i + 1] << 8);
			dst[dstOff + i] = linearToALaw(pcm);
		}
		return n;
	}

	static byte linearToALaw(int pcm) {
		int mask;
		pcm >>= 3; // 13 bits are coded
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		// Segment: the number of bits above the lowest 5; past 12 bits the sample is clipped.
		int seg = 0;
		while (seg < 8 && pcm > (0x1F << seg | ((1 << seg) - 1))) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4 | (pcm >> (seg < 2 ? 1 : seg)) & 0x0F;
		return (byte) (aval ^ mask);
	}
}
