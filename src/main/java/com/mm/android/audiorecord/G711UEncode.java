/*
 * Turns little-endian 16-bit PCM into G.711 u-law bytes. encode reads each byte pair as a signed
 * sample; linearToULaw shifts it to 14 bits, clips it, adds the bias and packs sign, segment and
 * mantissa.
 */
package com.mm.android.audiorecord;

/**
 * ITU-T G.711 u-law: one byte a sample.
 */
public class G711UEncode implements AudioEncode {
	private static final int BIAS = 0x84;
	private static final int CLIP = 8159;

	public int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
		int n = srcLen / 2;
		for (int i = 0; i < n; i++) {
			int pcm = (short) ((src[srcOff + 2 * i] & 0xFF) | src[srcOff + 2 * i + 1] << 8);
			dst[dstOff + i] = linearToULaw(pcm);
		}
		return n;
	}

	static byte linearToULaw(int pcm) {
		int mask;
		pcm >>= 2; // 14 bits are coded
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		pcm = Math.min(pcm, CLIP) + (BIAS >> 2);
		int seg = 0;
		while (seg < 8 && pcm > (0x3F << seg | ((1 << seg) - 1))) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		// For pcm 0: 0 + 33 = 33, so seg stays 0; 33 >> 1 = 16, masked to 0; XOR with 0xFF gives
		// 0xFF.
		int uval = seg << 4 | (pcm >> (seg + 1)) & 0x0F;
		return (byte) (uval ^ mask);
	}
}
