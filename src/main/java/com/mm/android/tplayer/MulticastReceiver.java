/*
 * Runs MulticastClient's receive loop on its own thread; receiveOnce does the work and returns
 * false when the loop should end.
 */
package com.mm.android.tplayer;

import java.net.MulticastSocket;

/** MulticastClient's receive loop, on its own thread. */
class MulticastReceiver implements Runnable {
	private final MulticastClient owner;
	private final MulticastSocket socket;

	MulticastReceiver(MulticastClient owner, MulticastSocket socket) {
		this.owner = owner;
		this.socket = socket;
	}

	@Override
	public void run() {
		while (owner.receiveOnce(socket)) {
		}
	}
}
