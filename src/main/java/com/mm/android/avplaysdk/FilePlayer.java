package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Plays a local recording: its frames come from a file indexer, not through inputData.
 */
class FilePlayer extends StreamPlayer {
	private int m_nStartTime = 0;
	private int m_nEndTime = 0;

	boolean openFile(String strPath, boolean isRealPlay) {
		long nIndexer = DHPlayer.openFileIndexer(strPath);
		int[] times = new int[2];
		// a file without a video frame of the stream format is no recording
		if (0 != nIndexer && !DHPlayer.getIndexTime(nIndexer, times)) {
			DHPlayer.destroyIndexer(nIndexer);
			return false;
		}
		m_nStartTime = times[0];
		m_nEndTime = times[1];
		return open(nIndexer, 1, isRealPlay, null);
	}

	@Override
	public boolean inputData(byte[] data, int dataOff, int dataLen) {
		return false;
	}

	/** With the file's first and last time, so the caller can tell the end. */
	@Override
	public void onPlayPosition(int nTime) {
		if (m_playListener != null) {
			m_playListener.onPlayPosition(this, m_nStartTime, m_nEndTime, nTime);
		}
	}
}
