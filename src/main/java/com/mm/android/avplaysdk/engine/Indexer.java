package com.mm.android.avplaysdk.engine;

/**
 * A native indexer: the frames of a stream or a file that its player has not got yet.
 */
public class Indexer {
	private final long m_nIndexer;

	public Indexer(long nIndexer) {
		m_nIndexer = nIndexer;
	}

	public long getIndexer() {
		return m_nIndexer;
	}
}
