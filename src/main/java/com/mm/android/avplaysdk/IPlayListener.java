package com.mm.android.avplaysdk;

/**
 * Player events for the one who plays a stream or file. The int results are not read.
 */
public interface IPlayListener {
	int onLostFrame(IPlayHandle hPlay);

	/** The decoder could not read the stream. */
	int onNotSupportStream(IPlayHandle hPlay);

	/**
	 * nTime is the time of the frame now played, in seconds since 1970 (UTC fields). A file player
	 * also gives the file's first and last time; a stream player gives 0 for both.
	 */
	int onPlayPosition(IPlayHandle hPlay, int nStart, int nEnd, int nTime);

	int onPlayStatus(PlayEvent event);

	int onSolutionChanged(IPlayHandle hPlay, int nWidth, int nHeight);
}
