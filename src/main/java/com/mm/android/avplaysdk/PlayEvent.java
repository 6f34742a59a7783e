package com.mm.android.avplaysdk;

/**
 * What went wrong while playing; one flag is set per event.
 */
public class PlayEvent {
	/** The stream's audio is in a format the decoder does not play. */
	public boolean NotSupportAudioFormat = false;
	/** Writing the local recording failed, so recording stopped. */
	public boolean SDCardFull = false;
}
