package com.mm.android.audiorecord;

/**
 * Hears each talk packet: an 8-byte header (00 00 01 F0, encoding, rate, length LE16) and the
 * encoded voice.
 */
public interface IVoiceIntercomListener {
	void onVoiceData(byte[] packet, int offset, int length);
}
