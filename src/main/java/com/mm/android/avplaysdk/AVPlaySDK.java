package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.audiorecord.VoiceIntercom;
import com.mm.android.avplaysdk.engine.EngineModel;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * The play SDK's front: start-up, players for streams and files, and the microphone for talk.
 * Player calls take the handle openStream or openFile gave; on a null or closed handle they do
 * nothing and return false, 0 or -1 (getPlaySpeed).
 */
public class AVPlaySDK {
	public enum SAMPLE_PERSEC {
		SAMPLE_PERSEC_8000,
		SAMPLE_PERSEC_16000,
		SAMPLE_PERSEC_48000,
	}

	public enum BIT_PERSAMPLE {
		BIT_PERSAMPLE_8,
		BIT_PERSAMPLE_16,
	}

	public enum CHANNEL {
		CHANNEL_MONO,
	}

	public enum AUDIO_ENC_TYPE {
		AET_PCM8,
		AET_PCM16,
		AET_G711A,
		AET_G711U,
	}

	// Under /sdcard, as AVPlayer.startup places it.
	private static final String PLAYBACK_DIR = "playback";

	/**
	 * Starts the native library, which reads its files from binLibPath, and the send engine. A
	 * playback folder that cannot be made (-1) keeps no stream from playing.
	 */
	public static boolean startup(String binLibPath) {
		int nRet = AVPlayer.startup(binLibPath, PLAYBACK_DIR);
		if (nRet != 0 && nRet != -1) {
			return false;
		}
		return EngineModel.instance().start(0);
	}

	/** Stops the engine and the native library; startup may follow again. */
	public static boolean cleanup() {
		EngineModel.instance().stop();
		return AVPlayer.cleanup();
	}

	/**
	 * nThreshold: ms of data the engine keeps in a player ahead of drawing (the same for all
	 * players). nBufferMode 1 plays a recording, 0 live data. listener hears how much data is left
	 * (may be null). Null on failure.
	 */
	public static IPlayHandle openStream(Object reserved, int nThreshold, int nBufferMode, boolean isRealPlay,
			IInputDataListener listener) {
		EngineModel.SEND_DATA_MIN_THRESHOLD = nThreshold;
		StreamPlayer player = new StreamPlayer();
		return player.open(DHPlayer.createIndexer(), nBufferMode, isRealPlay, listener) ? player : null;
	}

	/** Null when the file cannot be read. */
	public static IPlayHandle openFile(String path, boolean isRealPlay) {
		FilePlayer player = new FilePlayer();
		return player.openFile(path, isRealPlay) ? player : null;
	}

	public static void closeStream(IPlayHandle handle) {
		if (handle instanceof StreamPlayer) {
			((StreamPlayer) handle).closeStream();
		}
	}

	public static void closeFile(IPlayHandle handle) {
		closeStream(handle);
	}

	/** view may be null (talk: sound only). */
	public static boolean play(IPlayHandle handle, IPlayView view, IPlayListener listener) {
		AVPlayer player = player(handle);
		return player != null && player.play(view, listener);
	}

	/** False: the data is kept but the source should pause until notifyInputData (see openStream). */
	public static boolean inputData(IPlayHandle handle, byte[] data, int nOffset, int nLength) {
		AVPlayer player = player(handle);
		return player != null && player.inputData(data, nOffset, nLength);
	}

	public static boolean stop(IPlayHandle handle) {
		AVPlayer player = player(handle);
		return player != null && player.stop();
	}

	public static boolean openAudio(IPlayHandle handle) {
		AVPlayer player = player(handle);
		return player != null && player.openAudio();
	}

	public static boolean closeAudio(IPlayHandle handle) {
		AVPlayer player = player(handle);
		return player != null && player.closeAudio();
	}

	public static boolean pause(IPlayHandle handle, boolean bPause) {
		AVPlayer player = player(handle);
		return player != null && player.pause(bPause);
	}

	/** nStep -1 slower, 0 normal, 1 faster: speeds -4, -2, 0, 2, 4. */
	public static boolean setPlaySpeed(IPlayHandle handle, int nStep) {
		AVPlayer player = player(handle);
		return player != null && player.setPlaySpeed(nStep);
	}

	public static int getPlaySpeed(IPlayHandle handle) {
		AVPlayer player = player(handle);
		return player == null ? -1 : player.getPlaySpeed();
	}

	public static void setPlayOneFrameMode(IPlayHandle handle, boolean bByFrame) {
		AVPlayer player = player(handle);
		if (player != null) {
			player.setPlayOneFrameMode(bByFrame);
		}
	}

	/** Draws the next frame while in frame mode. */
	public static void playOneFrame(IPlayHandle handle) {
		AVPlayer player = player(handle);
		if (player != null) {
			player.playOneFrame();
		}
	}

	/** A file goes to nSeconds (seconds since 1970); a stream drops what it holds. */
	public static boolean setPlayPos(IPlayHandle handle, int nSeconds) {
		AVPlayer player = player(handle);
		return player != null && player.setPlayPos(nSeconds);
	}

	/** Writes the picture on screen to path; needs a view and a picture drawn. */
	public static boolean snapPicture(IPlayHandle handle, String path, int nType) {
		AVPlayer player = player(handle);
		return player != null && player.snapPicture(path, nType);
	}

	/** Writes the stream's frames to path, whose folder must exist. */
	public static boolean startRecord(IPlayHandle handle, String path) {
		AVPlayer player = player(handle);
		return player != null && player.startRecord(path);
	}

	public static void stopRecord(IPlayHandle handle) {
		AVPlayer player = player(handle);
		if (player != null) {
			player.stopRecord();
		}
	}

	public static void enableRender(IPlayHandle handle, boolean bEnable) {
		AVPlayer player = player(handle);
		if (player != null) {
			player.enableRender(bEnable);
		}
	}

	public static void EnableImageScale(IPlayHandle handle, boolean bEnable) {
		AVPlayer player = player(handle);
		if (player != null) {
			player.EnableImageScale(bEnable);
		}
	}

	/**
	 * Records the microphone and hands each piece, encoded and with its 8-byte header, to listener.
	 * One recording at a time.
	 */
	public static boolean openAudioRecord(IVoiceIntercomListener listener, SAMPLE_PERSEC enSamplePerSec,
			BIT_PERSAMPLE enBitPerSample, CHANNEL enChannel, AUDIO_ENC_TYPE enEncType) {
		return VoiceIntercom.instance().start(listener, enSamplePerSec, enBitPerSample, enChannel, enEncType);
	}

	public static boolean closeAudioRecord() {
		return VoiceIntercom.instance().stop();
	}

	private static AVPlayer player(IPlayHandle handle) {
		return handle instanceof AVPlayer ? (AVPlayer) handle : null;
	}
}
