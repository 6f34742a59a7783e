// Stand-in for the device SDK's stream decoder and player (a vendor binary with native code, which
// can't be had here). A port takes a stream header (openStream), then data (inputData); while it
// plays, each data packet counts as a decoded frame and, when the port has a valid window (play or
// setVideoWindow), a plain frame is drawn into that Surface (there is no decoder for a picture).
// Data that comes while the port does not play waits in its buffer; a full buffer refuses more.
package org.MediaPlayer.PlayM4;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Surface;

public class Player {

	private static final int PORTS = 16;
	private static final String TAG = "Player";
	private static final Player instance = new Player();

	private final boolean[] used = new boolean[PORTS];
	private final boolean[] open = new boolean[PORTS];
	private final boolean[] playing = new boolean[PORTS];
	private final int[] streamMode = new int[PORTS];
	private final int[] bufferSize = new int[PORTS];
	private final int[] buffered = new int[PORTS];
	private final int[] frames = new int[PORTS];
	private final Surface[] window = new Surface[PORTS];

	public static Player getInstance() {
		return instance;
	}

	/** A free port, or -1 when all are taken. */
	public synchronized int getPort() {
		for (int port = 0; port < PORTS; port++) {
			if (!used[port]) {
				used[port] = true;
				open[port] = false;
				playing[port] = false;
				buffered[port] = 0;
				frames[port] = 0;
				window[port] = null;
				return port;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		if (!isUsed(port) || open[port]) {
			return false;
		}
		used[port] = false;
		return true;
	}

	/** 0 a live stream, 1 a file (playback) stream. */
	public synchronized boolean setStreamOpenMode(int port, int mode) {
		if (!isUsed(port) || open[port] || (mode != 0 && mode != 1)) {
			return false;
		}
		streamMode[port] = mode;
		return true;
	}

	/** The key of an encrypted stream (type 1, 128 bits); the sample streams are plain, so it is only checked. */
	public synchronized boolean setSecretKey(int port, int type, byte[] key, int keyBits) {
		return isUsed(port) && type == 1 && key != null && keyBits == 128;
	}

	public synchronized boolean openStream(int port, byte[] header, int headerLength, int bufSize) {
		if (!isUsed(port) || open[port] || header == null || headerLength <= 0 || bufSize < headerLength) {
			return false;
		}
		open[port] = true;
		bufferSize[port] = bufSize;
		buffered[port] = 0;
		Log.d(TAG, "port " + port + (streamMode[port] == 0 ? " live: " : " file: ")
				+ new String(header, 0, headerLength));
		return true;
	}

	public synchronized boolean closeStream(int port) {
		if (!isUsed(port) || !open[port] || playing[port]) {
			return false;
		}
		open[port] = false;
		return true;
	}

	/** Plays into surface; null plays without showing. What waited in the buffer is decoded now. */
	public synchronized boolean play(int port, Surface surface) {
		if (!isUsed(port) || !open[port]) {
			return false;
		}
		playing[port] = true;
		window[port] = surface;
		if (buffered[port] > 0) {
			buffered[port] = 0;
			show(port);
		}
		return true;
	}

	public synchronized boolean stop(int port) {
		if (!isUsed(port) || !playing[port]) {
			return false;
		}
		playing[port] = false;
		return true;
	}

	/** Changes the window of region 0; null takes the picture off the screen. */
	public synchronized boolean setVideoWindow(int port, int region, Surface surface) {
		if (!isUsed(port) || region != 0) {
			return false;
		}
		window[port] = surface;
		return true;
	}

	/** False when the port is not open or its buffer is full (the caller tries again). */
	public synchronized boolean inputData(int port, byte[] data, int length) {
		if (!isUsed(port) || !open[port] || data == null || length <= 0) {
			return false;
		}
		if (!playing[port]) {
			if (buffered[port] + length > bufferSize[port]) {
				return false;
			}
			buffered[port] += length;
			return true;
		}
		show(port);
		return true;
	}

	/** The frames the port has decoded since it was taken. */
	public synchronized int getFrameCount(int port) {
		return isUsed(port) ? frames[port] : 0;
	}

	/** Whether the port plays now. */
	public synchronized boolean isPlaying(int port) {
		return isUsed(port) && playing[port];
	}

	private boolean isUsed(int port) {
		return port >= 0 && port < PORTS && used[port];
	}

	private void show(int port) {
		frames[port]++;
		Surface surface = window[port];
		if (surface == null || !surface.isValid()) {
			return;
		}
		try {
			Canvas canvas = surface.lockCanvas(null);
			canvas.drawColor(Color.DKGRAY);
			surface.unlockCanvasAndPost(canvas);
		} catch (RuntimeException e) {
			Log.w(TAG, "port " + port + " cannot draw: " + e);
		}
	}
}
