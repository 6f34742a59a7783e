package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.DataSource;
import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.engine.Indexer;
import com.mm.android.avplaysdk.engine.PlayGroup;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * Plays what its indexer holds. A stream's data comes in through inputData and waits in the
 * indexer until the engine thread hands it to the native player, as fast as the player draws it.
 */
class StreamPlayer extends AVPlayer {
	private long m_nIndexer = 0;
	private boolean m_bRealPlay = false;
	private DataSource m_dataSource = null;
	private PlayGroup m_playGroup = null;

	/** Takes the indexer over; it goes with the player, also when opening fails. */
	boolean open(long nIndexer, int nBufferMode, boolean isRealPlay, IInputDataListener listener) {
		m_nIndexer = nIndexer;
		if (0 == nIndexer || !open(nBufferMode, isRealPlay)) {
			closeStream();
			return false;
		}
		m_bRealPlay = isRealPlay;
		m_dataSource = new DataSource(new Indexer(nIndexer), listener);
		m_playGroup = new PlayGroup(this, m_dataSource);
		EngineModel.instance().addPlayGroup(m_playGroup);
		return true;
	}

	void closeStream() {
		if (m_playGroup != null) {
			m_dataSource.close();
			EngineModel.instance().removePlayGroup(m_playGroup);
			m_playGroup = null;
		}
		// The audio renders' threads end with the stream.
		closeAudio();
		close();
		if (m_nIndexer != 0) {
			DHPlayer.destroyIndexer(m_nIndexer);
			m_nIndexer = 0;
		}
	}

	/**
	 * False asks the source to pause: the data is kept, and the source hears through its
	 * IInputDataListener when to go on. Live data cannot wait, so it is dropped while the player
	 * is that far behind.
	 */
	@Override
	public boolean inputData(byte[] data, int dataOff, int dataLen) {
		if (m_bRealPlay && DHPlayer.getIndexRemainTime(m_nIndexer) >= ENGINE_MIN_THRESHOLD) {
			return false;
		}
		boolean bRet = DHPlayer.inputIndexData(m_nIndexer, data, dataOff, dataLen);
		EngineModel.instance().notifySendData(this);
		return bRet && DHPlayer.getIndexRemainTime(m_nIndexer) < ENGINE_MIN_THRESHOLD;
	}

	@Override
	public boolean play(IPlayView playView, IPlayListener playListener) {
		boolean bRet = super.play(playView, playListener);
		// The first report tells the source it may send.
		EngineModel.instance().notifySendData(this);
		return bRet;
	}

	/** A stream drops what it holds (its source sends from the new place); a file moves there. */
	@Override
	public boolean setPlayPos(int seconds) {
		boolean bRet;
		// The engine thread sends under this lock, so no frame from before slips in between.
		synchronized (this) {
			bRet = DHPlayer.seekIndexer(m_nIndexer, seconds);
			if (bRet) {
				resetPlayer();
			}
		}
		EngineModel.instance().notifySendData(this);
		return bRet;
	}
}
