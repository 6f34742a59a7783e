// Part of the stand-in for the device SDK (see HCNetSDK): one open stream of a logged-in device,
// live, zero-channel or playback. Its thread hands the callback a header (data type 1), then a data
// packet (type 2) every 40 ms until the stream is stopped. The media is a sample made here: the
// header names the stream, each packet carries its sequence number.
package com.hikvision.netsdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class StandInStream extends Thread {
	static final int HEADER = 1;
	static final int DATA = 2;
	private static final int PACKET_SIZE = 188;
	private static final long PACKET_INTERVAL_MS = 40;

	final int id;
	/** "live <channel>", "zero <channel>" or "playback <channel> <from> <to>". */
	final String description;
	private final RealPlayCallBack realCallBack;
	private volatile PlaybackCallBack playbackCallBack;
	private volatile boolean running = true;
	private final CountDownLatch headerSent = new CountDownLatch(1);

	StandInStream(int id, String description, RealPlayCallBack realCallBack) {
		super("standin-hik-stream-" + id);
		setDaemon(true);
		this.id = id;
		this.description = description;
		this.realCallBack = realCallBack;
	}

	boolean isLive() {
		return realCallBack != null;
	}

	void setPlaybackCallBack(PlaybackCallBack callBack) {
		playbackCallBack = callBack;
	}

	boolean hasCallBack() {
		return realCallBack != null || playbackCallBack != null;
	}

	/** Waits until the header has gone out, at most timeoutMs. */
	boolean awaitHeader(long timeoutMs) {
		try {
			return headerSent.await(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Stops the deliveries; once it returns, no more callbacks come (unless called from one). */
	void finish() {
		running = false;
		interrupt();
		if (Thread.currentThread() != this && isAlive()) {
			try {
				join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		byte[] header = ("STANDIN-STREAM " + description).getBytes();
		deliver(HEADER, header);
		headerSent.countDown();
		byte[] packet = new byte[PACKET_SIZE];
		for (int sequence = 0; running; sequence++) {
			try {
				Thread.sleep(PACKET_INTERVAL_MS);
			} catch (InterruptedException e) {
				break;
			}
			packet[0] = (byte) (sequence >> 24);
			packet[1] = (byte) (sequence >> 16);
			packet[2] = (byte) (sequence >> 8);
			packet[3] = (byte) sequence;
			if (running) {
				deliver(DATA, packet);
			}
		}
	}

	private void deliver(int dataType, byte[] data) {
		if (realCallBack != null) {
			realCallBack.fRealDataCallBack(id, dataType, data, data.length);
		} else {
			playbackCallBack.fPlayDataCallBack(id, dataType, data, data.length);
		}
	}
}
