package com.mm.android.audiorecord;

/**
 * Hears each piece of PCM the microphone recorder reads.
 */
public interface IAudioRecordListener {
	void onAudioRecord(byte[] buffer, int offset, int length);
}
