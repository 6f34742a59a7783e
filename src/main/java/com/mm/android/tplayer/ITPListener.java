package com.mm.android.tplayer;

/** Told of a connection's data and state; sock identifies the connection. */
public interface ITPListener {
	int onData(int sock, byte[] data, int len);

	int onDisconnect(int sock);

	int onReconnect(int sock);

	int onSendDataAck(int sock, int sendPos);
}
