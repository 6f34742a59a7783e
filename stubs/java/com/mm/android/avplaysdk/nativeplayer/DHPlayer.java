// Stand-in for the native player library behind the play SDK (demuxer, decoder, echo canceller),
// which the SDK calls through JNI and which is not part of this build. Plain Java; it loads no
// library. It splits the stream below into frames, keeps them per indexer and per player, hands a
// player's frames over as fast as it draws them, "decodes" a video frame into a picture of one
// colour, turns G.711 audio into PCM, reports positions and formats, and writes snapshots as PPM.
//
// Stream format (nothing in the project tells one; the stand-in DVR and the tests use this one):
//   audio frame: 00 00 01 F0, encoding (7 PCM8, 12 PCM16, 14 G.711 A-law, 10 G.711 u-law), rate
//                (2 = 8000, 4 = 16000, 9 = 48000 Hz), payload length LE16, payload
//                (the header VoiceIntercom writes for talk)
//   video frame: 00 00 01 F1, frames per second, 0, width LE16, height LE16, time LE32 (seconds
//                since 1970 read as UTC, as ProtocolDefine.getSeconds), payload length LE16,
//                payload: R G B of the picture
// Bytes outside frames are skipped. A recording is the frames one after another.
package com.mm.android.avplaysdk.nativeplayer;

import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DHPlayer {
	private static final AtomicLong s_nextHandle = new AtomicLong(1);
	private static final Map<Long, Object> s_handles = new ConcurrentHashMap<Long, Object>();

	private static final class Engine {
	}

	private static final class Echo {
	}

	private static final class Frame {
		byte[] data;
		boolean video;
		int fps, width, height, time, rgb; // video
		int enc, rate; // audio
		int ms; // how long it plays
	}

	private static final class Indexer {
		final boolean file;
		byte[] pending = new byte[0];
		final ArrayList<Frame> frames = new ArrayList<Frame>();
		int next = 0;
		int videoMs = 0, audioMs = 0; // of frames[next..]

		Indexer(boolean bFile) {
			file = bFile;
		}

		void add(Frame f) {
			frames.add(f);
			count(f, 1);
		}

		void count(Frame f, int sign) {
			if (f.video) {
				videoMs += sign * f.ms;
			} else {
				audioMs += sign * f.ms;
			}
		}

		void moveTo(int index) {
			next = index;
			videoMs = audioMs = 0;
			for (int i = next; i < frames.size(); i++) {
				count(frames.get(i), 1);
			}
		}

		// Audio and video of the same span play side by side.
		int remain() {
			return Math.max(videoMs, audioMs);
		}
	}

	private static final class Player {
		volatile IRenderListener listener;
		final LinkedList<Frame> queue = new LinkedList<Frame>();
		int queuedMs = 0;
		volatile boolean playing, sound, recording;
		int fps, width, height, time; // what the listener was told
		int audioEnc = -1, audioRate = -1;
		Frame picture; // the last one decoded
	}

	private static long add(Object o) {
		long h = s_nextHandle.getAndIncrement();
		s_handles.put(h, o);
		return h;
	}

	private static <T> T get(long h, Class<T> type) {
		Object o = s_handles.get(h);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	private static boolean remove(long h, Class<?> type) {
		return type.isInstance(s_handles.get(h)) && s_handles.remove(h) != null;
	}

	// ---- library

	public static int startup(String configPath, String playbackDir) {
		return configPath == null ? -1 : 0;
	}

	public static boolean cleanup() {
		return true;
	}

	public static long createEngine(long nPlayerProperty) {
		return add(new Engine());
	}

	public static boolean destroyEngine(long hEngine) {
		return remove(hEngine, Engine.class);
	}

	// ---- indexers

	public static long createIndexer() {
		return add(new Indexer(false));
	}

	/** Indexes a recording; 0 when it cannot be read. */
	public static long openFileIndexer(String path) {
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(path));
		} catch (IOException | RuntimeException e) {
			return 0;
		}
		Indexer x = new Indexer(true);
		split(x, data, 0, data.length);
		return add(x);
	}

	public static boolean inputIndexData(long hIndexer, byte[] data, int off, int len) {
		Indexer x = get(hIndexer, Indexer.class);
		if (x == null || x.file) {
			return false;
		}
		synchronized (x) {
			split(x, data, off, len);
		}
		return true;
	}

	/** First and last video time of a file; false when it has none. */
	public static boolean getIndexTime(long hIndexer, int[] startEnd) {
		Indexer x = get(hIndexer, Indexer.class);
		if (x == null) {
			return false;
		}
		int nStart = 0, nEnd = 0;
		synchronized (x) {
			for (Frame f : x.frames) {
				if (f.video && f.time != 0) {
					nStart = nStart == 0 ? f.time : nStart;
					nEnd = f.time;
				}
			}
		}
		startEnd[0] = nStart;
		startEnd[1] = nEnd;
		return nStart != 0;
	}

	/**
	 * A file indexer goes to the first video frame at or after nTime (false outside the file); a
	 * stream indexer drops what it holds, as its source sends from the new place.
	 */
	public static boolean seekIndexer(long hIndexer, int nTime) {
		Indexer x = get(hIndexer, Indexer.class);
		if (x == null) {
			return false;
		}
		synchronized (x) {
			if (!x.file) {
				x.frames.clear();
				x.pending = new byte[0];
				x.moveTo(0);
				return true;
			}
			int[] range = new int[2];
			if (!getIndexTime(hIndexer, range) || Integer.compareUnsigned(nTime, range[0]) < 0
					|| Integer.compareUnsigned(nTime, range[1]) > 0) {
				return false;
			}
			for (int i = 0; i < x.frames.size(); i++) {
				Frame f = x.frames.get(i);
				if (f.video && Integer.compareUnsigned(f.time, nTime) >= 0) {
					x.moveTo(i);
					return true;
				}
			}
			return false;
		}
	}

	/** ms of frames not yet handed to the player. */
	public static int getIndexRemainTime(long hIndexer) {
		Indexer x = get(hIndexer, Indexer.class);
		if (x == null) {
			return 0;
		}
		synchronized (x) {
			return x.remain();
		}
	}

	public static boolean destroyIndexer(long hIndexer) {
		return remove(hIndexer, Indexer.class);
	}

	/**
	 * Hands frames over until the player holds nThreshold ms of video. 1: the indexer holds less than
	 * that now (its source should send); 0: enough; 2: engine, indexer or player is gone.
	 */
	public static int sendData(long hEngine, long hIndexer, long hPlayer, int nThreshold) {
		Indexer x = get(hIndexer, Indexer.class);
		Player p = get(hPlayer, Player.class);
		if (get(hEngine, Engine.class) == null || x == null || p == null) {
			return 2;
		}
		List<Frame> sent = new ArrayList<Frame>();
		int nRemain;
		synchronized (x) {
			synchronized (p) {
				while (p.playing && p.queuedMs < nThreshold && x.next < x.frames.size()) {
					Frame f = x.frames.get(x.next++);
					x.count(f, -1);
					sent.add(f);
					if (f.video) {
						p.queue.add(f);
						p.queuedMs += f.ms;
					}
				}
			}
			if (!x.file) {
				x.frames.subList(0, x.next).clear();
				x.next = 0;
			}
			nRemain = x.remain();
		}
		// Outside the locks: a listener may stop or close the player.
		for (Frame f : sent) {
			deliver(p, f);
		}
		return nRemain < nThreshold ? 1 : 0;
	}

	// ---- players

	public static long createPlayer(int nPort, int nBufferMode, boolean isRealPlay) {
		return add(new Player());
	}

	public static boolean destroyPlayer(long hPlayer) {
		return remove(hPlayer, Player.class);
	}

	public static void setRenderListener(long hPlayer, IRenderListener listener) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.listener = listener;
		}
	}

	public static boolean play(long hPlayer, int nBufferTime) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.playing = true;
		}
		return p != null;
	}

	public static boolean stop(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.playing = false;
			resetPlayer(hPlayer);
		}
		return p != null;
	}

	/** Drops the frames waiting to be drawn, as after a seek. */
	public static boolean resetPlayer(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.queue.clear();
			p.queuedMs = 0;
			p.time = 0;
		}
		return true;
	}

	public static boolean playSound(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.audioEnc = -1; // the renders start anew, so the format is told again
			p.sound = true;
		}
		return p != null;
	}

	public static boolean stopSound(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.sound = false;
		}
		return p != null;
	}

	/**
	 * Takes the next video frame. Returns 1 and, when bRender, the RGBA picture in rgba; 0 when no
	 * frame waits; -1 when rgba is too small for the size put in info[0], info[1] (the frame is lost).
	 */
	public static int decodeOneVideoFrame(long hPlayer, byte[] rgba, int[] info, boolean bRender) {
		Player p = get(hPlayer, Player.class);
		if (p == null) {
			return 0;
		}
		Frame f;
		synchronized (p) {
			f = p.queue.poll();
			if (f == null) {
				return 0;
			}
			p.queuedMs -= f.ms;
			p.picture = f;
		}
		info[0] = f.width;
		info[1] = f.height;
		if (!bRender) {
			return 1;
		}
		if (rgba == null || rgba.length < f.width * f.height * 4) {
			return -1;
		}
		for (int i = 0; i < f.width * f.height * 4; i += 4) {
			rgba[i] = (byte) (f.rgb >> 16);
			rgba[i + 1] = (byte) (f.rgb >> 8);
			rgba[i + 2] = (byte) f.rgb;
			rgba[i + 3] = (byte) 0xFF;
		}
		return 1;
	}

	/** Writes the last decoded picture as a PPM file; false before any. */
	public static boolean snapPicture(long hPlayer, String path, int nType) {
		Player p = get(hPlayer, Player.class);
		Frame f = p == null ? null : p.picture;
		if (f == null || path == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(("P6\n" + f.width + " " + f.height + "\n255\n").getBytes("US-ASCII"));
			byte[] row = new byte[f.width * 3];
			for (int i = 0; i < row.length; i += 3) {
				row[i] = (byte) (f.rgb >> 16);
				row[i + 1] = (byte) (f.rgb >> 8);
				row[i + 2] = (byte) f.rgb;
			}
			for (int y = 0; y < f.height; y++) {
				out.write(row);
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/** While on, each frame handed to the player is given back through onFrameData. */
	public static void startRecord(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.recording = true;
		}
	}

	public static void stopRecord(long hPlayer) {
		Player p = get(hPlayer, Player.class);
		if (p != null) {
			p.recording = false;
		}
	}

	/** A picture of one colour looks the same scaled or not. */
	public static void setScaleImage(long hPlayer, boolean bScale) {
	}

	// ---- echo cancelling: none here; the microphone signal passes unchanged

	public static long echoInit(int nTailMs) {
		return add(new Echo());
	}

	public static void echoDeInit(long hEcho) {
		remove(hEcho, Echo.class);
	}

	public static byte[] echoGetSignalBuffer() {
		return new byte[0];
	}

	public static int echoCancel(long hEcho, byte[] mic, byte[] ref, byte[] out, int nMicBits, int nMicRate,
			int nRefBits, int nRefRate) {
		int n = Math.min(mic.length, out.length);
		System.arraycopy(mic, 0, out, 0, n);
		return n;
	}

	// ---- frames for the stand-in DVR and the tests

	public static byte[] videoFrame(int fps, int width, int height, int time, int rgb) {
		return new byte[] {0, 0, 1, (byte) 0xF1, (byte) fps, 0, (byte) width, (byte) (width >> 8), (byte) height,
				(byte) (height >> 8), (byte) time, (byte) (time >> 8), (byte) (time >> 16), (byte) (time >> 24), 3, 0,
				(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
	}

	public static byte[] audioFrame(int enc, int rateCode, byte[] payload) {
		byte[] f = new byte[8 + payload.length];
		f[2] = 1;
		f[3] = (byte) 0xF0;
		f[4] = (byte) enc;
		f[5] = (byte) rateCode;
		f[6] = (byte) payload.length;
		f[7] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, f, 8, payload.length);
		return f;
	}

	// ---- inside

	private static int le16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	private static void split(Indexer x, byte[] data, int off, int len) {
		byte[] buf = new byte[x.pending.length + len];
		System.arraycopy(x.pending, 0, buf, 0, x.pending.length);
		System.arraycopy(data, off, buf, x.pending.length, len);
		int p = 0;
		while (true) {
			int start = p;
			while (start + 4 <= buf.length && !(buf[start] == 0 && buf[start + 1] == 0 && buf[start + 2] == 1
					&& (buf[start + 3] == (byte) 0xF0 || buf[start + 3] == (byte) 0xF1))) {
				start++;
			}
			if (start + 4 > buf.length) {
				p = Math.max(p, buf.length - 3); // may be the start of a marker
				break;
			}
			int nHead = buf[start + 3] == (byte) 0xF1 ? 16 : 8;
			if (start + nHead > buf.length || start + nHead + le16(buf, start + nHead - 2) > buf.length) {
				p = start;
				break;
			}
			int end = start + nHead + le16(buf, start + nHead - 2);
			x.add(frame(buf, start, nHead, end));
			p = end;
		}
		x.pending = Arrays.copyOfRange(buf, p, buf.length);
	}

	private static Frame frame(byte[] b, int start, int nHead, int end) {
		Frame f = new Frame();
		f.data = Arrays.copyOfRange(b, start, end);
		f.video = nHead == 16;
		if (f.video) {
			f.fps = Math.max(1, b[start + 4] & 0xFF);
			f.width = Math.max(1, le16(b, start + 6));
			f.height = Math.max(1, le16(b, start + 8));
			f.time = le16(b, start + 10) | le16(b, start + 12) << 16;
			for (int i = start + 16; i < Math.min(end, start + 19); i++) {
				f.rgb |= (b[i] & 0xFF) << (8 * (start + 18 - i));
			}
			f.ms = 1000 / f.fps;
		} else {
			f.enc = b[start + 4] & 0xFF;
			int code = b[start + 5] & 0xFF;
			f.rate = code == 2 ? 8000 : code == 4 ? 16000 : code == 9 ? 48000 : 0;
			int nSamples = f.enc == 12 ? (end - start - 8) / 2 : end - start - 8;
			f.ms = f.rate == 0 ? 0 : (int) (nSamples * 1000L / f.rate);
		}
		return f;
	}

	private static void deliver(Player p, Frame f) {
		IRenderListener l = p.listener;
		if (l == null) {
			return;
		}
		if (p.recording) {
			l.onFrameData(f.data, 0, f.data.length);
		}
		if (f.video) {
			if (f.fps != p.fps) {
				p.fps = f.fps;
				l.onVideoInfo(4, f.fps, f.width, f.height, 0);
			}
			if (f.width != p.width || f.height != p.height) {
				p.width = f.width;
				p.height = f.height;
				l.onVideoInfo(3, f.fps, f.width, f.height, 0);
			}
			if (f.time != 0 && f.time != p.time) {
				p.time = f.time;
				l.onPlayPosition(f.time);
			}
		} else if (p.sound) {
			playAudio(p, l, f);
		}
	}

	private static void playAudio(Player p, IRenderListener l, Frame f) {
		byte[] pcm = Arrays.copyOfRange(f.data, 8, f.data.length);
		int nBits = 16;
		if (f.enc == 7) {
			nBits = 8;
		} else if (f.enc == 14 || f.enc == 10) {
			byte[] out = new byte[pcm.length * 2];
			for (int i = 0; i < pcm.length; i++) {
				int s = f.enc == 14 ? alaw(pcm[i]) : ulaw(pcm[i]);
				out[2 * i] = (byte) s;
				out[2 * i + 1] = (byte) (s >> 8);
			}
			pcm = out;
		} else if (f.enc != 12) {
			pcm = null;
		}
		if (pcm == null || f.rate == 0) {
			if (p.audioEnc != -2) {
				p.audioEnc = -2;
				l.onAudioInfo(-1, -1, -1, 0, 0);
			}
			return;
		}
		if (f.enc != p.audioEnc || f.rate != p.audioRate) {
			p.audioEnc = f.enc;
			p.audioRate = f.rate;
			l.onAudioInfo(1, nBits, f.rate, 0, 0);
		}
		// AudioRender takes at most about 6 KB a call.
		for (int i = 0; i < pcm.length; i += 2048) {
			l.onAudioData(pcm, i, Math.min(2048, pcm.length - i), 0);
		}
	}

	// G.711 expansion (ITU-T G.711)
	private static int alaw(byte a) {
		int v = (a ^ 0x55) & 0xFF;
		int seg = (v & 0x70) >> 4;
		int t = (v & 0x0F) << 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (v & 0x80) != 0 ? t : -t;
	}

	private static int ulaw(byte u) {
		int v = ~u & 0xFF;
		int t = (((v & 0x0F) << 3) + 0x84) << ((v & 0x70) >> 4);
		return (v & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}
}
