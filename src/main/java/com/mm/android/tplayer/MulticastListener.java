package com.mm.android.tplayer;

/** Told of each datagram a MulticastClient receives, and when its search time is over. */
public interface MulticastListener {
	int onData(byte[] data, int len, int offset);

	void onSearchFinish(int searchId);
}
