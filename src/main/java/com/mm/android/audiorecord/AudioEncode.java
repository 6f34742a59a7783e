package com.mm.android.audiorecord;

/**
 * Encodes 16-bit little-endian PCM.
 */
public interface AudioEncode {
	/** Returns the number of bytes written to dst from dstOff. */
	int encode(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff);
}
