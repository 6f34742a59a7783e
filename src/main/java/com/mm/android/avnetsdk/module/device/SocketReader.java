/*
 * Runnable that CTcpSocket starts on its own thread for each connection. It runs readLoop on the
 * socket it was built with, so a reader left over from an earlier connect only ever reads its own
 * socket.
 */
package com.mm.android.avnetsdk.module.device;

import java.net.Socket;

// Reader thread of one CTcpSocket connection.
class SocketReader implements Runnable {
	private final CTcpSocket owner;
	private final Socket socket;

	SocketReader(CTcpSocket owner, Socket socket) {
		this.owner = owner;
		this.socket = socket;
	}

	@Override
	public void run() {
		owner.readLoop(socket);
	}
}
