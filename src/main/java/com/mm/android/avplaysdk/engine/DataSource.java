package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.IInputDataListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Where one player's data comes from: its indexer, and the listener that feeds it.
 */
public class DataSource {
	// The engine thread reports while holding the player's lock, and a source may stop its player
	// while holding a lock of its own that its notifyInputData also takes; so the listener hears on
	// a thread of its own, in order.
	private static final Executor s_notifier = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Input Notify");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Indexer m_indexer;
	private volatile IInputDataListener m_listener;

	/** listener may be null when nobody controls the flow (live view, talk). */
	public DataSource(Indexer indexer, IInputDataListener listener) {
		m_indexer = indexer;
		m_listener = listener;
	}

	Indexer getIndexer() {
		return m_indexer;
	}

	void notifyInputData(final int nBufRemain) {
		if (m_listener == null) {
			return;
		}
		s_notifier.execute(new Runnable() {
			public void run() {
				IInputDataListener listener = m_listener;
				if (listener != null) {
					listener.notifyInputData(nBufRemain);
				}
			}
		});
	}

	/** No report reaches the listener after this. */
	public void close() {
		m_listener = null;
	}
}
