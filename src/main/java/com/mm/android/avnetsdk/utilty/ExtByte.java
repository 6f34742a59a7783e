/*
 * Writes and reads little-endian integers in byte arrays; each call needs 4 (or 2) bytes from off.
 */
package com.mm.android.avnetsdk.utilty;

/** Little-endian field access, as every packet header carries its numbers. */
public class ExtByte {
	public static void DWORD(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	public static void SHORT(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	public static int DINT(byte[] b, int off) {
		// Bytes 01 02 00 00 read as 0x0201, which is 513.
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	public static int FourBytesToInt(byte[] b, int off) {
		return DINT(b, off);
	}
}
