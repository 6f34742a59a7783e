package com.mm.android.avplaysdk.render;

/**
 * What the native player reports about the stream it plays.
 */
public interface IRenderListener {
	/** Decoded PCM of one audio channel, in the format onAudioInfo told. */
	void onAudioData(byte[] data, int nOffset, int nLength, int nChannel);

	/** The audio format of a channel; all -1 when the decoder cannot play it. */
	void onAudioInfo(int nChannels, int nBitsPerSample, int nSamplesPerSecond, int nReserve, int nChannel);

	/** A frame of the stream as received, while recording is on. */
	void onFrameData(byte[] data, int nOffset, int nLength);

	void onListInfo(int nChannels);

	void onLostFrame();

	/** Time of the frame now playing, in seconds since 1970 (UTC fields). */
	void onPlayPosition(int nTime);

	/** nMsgId 2: cannot decode, 3: new resolution, 4: new frame rate. */
	void onVideoInfo(int nMsgId, int nFrameRate, int nWidth, int nHeight, int nDataType);
}
