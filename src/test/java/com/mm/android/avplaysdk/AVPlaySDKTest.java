/*
 * Drives AVPlaySDK end to end under Robolectric with synthetic streams. The helpers build 4 by 2
 * video frames in one colour, timestamped from a given start and counting up by one, and feed them
 * through inputData. An Events listener queues each reported play position and each
 * remaining-buffer report. Audio output is caught by a ShadowAudioTrack listener into played, and
 * micSays fakes the microphone through ShadowAudioRecord. setUp starts the SDK on the app's files
 * folder, and tearDown stops playback, closes the stream and recorder, and removes the fake
 * microphone and audio listener.
 */
package com.mm.android.avplaysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.module.playback.CFilePlayBack;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IPlayerEventListener;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.BasicSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AVPlaySDKTest {
	private static final int T = 1700000000; // seconds since 1970
	private static final byte[] RGB = {0x10, 0x20, 0x30};

	/**
	 * Collects positions and remaining-buffer reports for the tests that pass it as a listener.
	 */
	private final Events events = new Events();
	/**
	 * Every buffer written to an AudioTrack, in order; copy-on-write because the audio thread adds
	 * while the test thread reads.
	 */
	private final List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener audioOut = (track, data, format) -> played.add(data);
	private File m_dir;
	private IPlayHandle m_handle;

	@Before
	public void setUp() {
		m_dir = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(AVPlaySDK.startup(m_dir.getPath()));
		ShadowAudioTrack.addAudioDataListener(audioOut);
	}

	@After
	public void tearDown() {
		AVPlaySDK.stop(m_handle);
		AVPlaySDK.closeStream(m_handle);
		AVPlaySDK.closeAudioRecord();
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(audioOut);
	}

	@Test
	public void startsAgainAfterCleanup() throws Exception {
		// A null path is refused, and the SDK started in setUp must stay usable, as the rest
		// shows.
		assertFalse(AVPlaySDK.startup(null));
		// A cleanup and a fresh startup through AVNetSDK must leave the player working: a
		// three-frame stream still reports its last position.
		com.mm.android.avnetsdk.AVNetSDK.AV_Cleanup();
		assertTrue(com.mm.android.avnetsdk.AVNetSDK.AV_Startup(m_dir.getPath()));
		playStream(null, null);
		feed(video(T, 3));
		events.waitFor(T + 2);
	}

	@Test
	public void streamPlaysIntoAViewWithSoundOnAndOff() throws Exception {
		playStream(view(), events);
		assertTrue(AVPlaySDK.openAudio(m_handle));
		feed(DHPlayer.audioFrame(12, 2, new byte[4096]));
		// more than the player takes ahead of drawing, so the view must draw to go on
		feed(video(T, 80));
		events.waitFor(T + 79);
		// The reported size is that of the 4 by 2 frames the helper builds.
		assertEquals(4, events.nWidth);
		assertEquals(2, events.nHeight);
		// The audio frame fed while sound is on must reach the AudioTrack.
		waitUntil(() -> !played.isEmpty());

		assertTrue(AVPlaySDK.closeAudio(m_handle));
		int nPlayed = played.size();
		feed(DHPlayer.audioFrame(12, 2, new byte[4096]));
		feed(video(T + 80, 1));
		events.waitFor(T + 80);
		// After closeAudio no further buffer is written, although a new audio frame was fed.
		assertEquals(nPlayed, played.size());
		// Reads buffer reports until one reports 0 remaining; nextRemain fails the test if none
		// comes within 5 seconds.
		while (events.nextRemain() != 0) {
		}
	}

	@Test
	public void sourceIsPausedAtFiveSecondsWaitingAndToldOnceLow() throws Exception {
		// Playback is not started yet, so inputData fills the buffer until it returns false.
		m_handle = AVPlaySDK.openStream(null, 500, 1, false, events);
		byte[] frame = video(T, 1); // 10 ms
		int n = 1;
		// n is 1 plus the frames accepted, so n of 500 means 499 frames were taken and the next
		// was refused.
		while (n < 1000 && AVPlaySDK.inputData(m_handle, frame, 0, frame.length)) {
			n++;
		}
		assertEquals(500, n);
		// the player takes 500 ms; 4500 wait, which is no report
		assertTrue(AVPlaySDK.play(m_handle, null, events));
		assertTrue(AVPlaySDK.setPlayPos(m_handle, 0));
		int nRemain;
		// Each report while the buffer drains stays below 500, and the loop ends on a 0 report.
		do {
			nRemain = events.nextRemain();
			assertTrue(nRemain < 500);
		} while (nRemain != 0);
		// Once drained, the source is accepted again.
		assertTrue(AVPlaySDK.inputData(m_handle, frame, 0, frame.length));
	}

	@Test
	public void localFilePlaysWithPauseSeekSpeedAndSingleFrames() throws Exception {
		File file = new File(m_dir, "file.dav");
		// 400 frames from T give a file spanning T to T+399.
		Files.write(file.toPath(), video(T, 400));
		FileEvents fileEvents = new FileEvents();
		AV_IN_PlayBackByFile in = new AV_IN_PlayBackByFile();
		in.FilePath = file.getPath();
		in.playView = view();
		in.playerEventListener = fileEvents;
		CFilePlayBack playBack = new CFilePlayBack();
		assertTrue(playBack.playBackByFile(in, new AV_OUT_PlayBackByFile()));
		// Waits until playback reaches T+60, so position info carrying the file's start and end
		// has been reported.
		fileEvents.waitFor(T + 60);
		assertEquals(T, ProtocolDefine.getSeconds(fileEvents.last.startTime));
		assertEquals(T + 399, ProtocolDefine.getSeconds(fileEvents.last.endTime));

		assertTrue(playBack.pausePlayback(true));
		fileEvents.assertStill();

		AV_IN_Seek seek = new AV_IN_Seek();
		seek.stuPlayPos = ProtocolDefine.getAV_Time(T + 150);
		assertEquals(0, playBack.seekPlay(seek, new AV_OUT_Seek()));
		// The first position after the seek is the second that was sought.
		assertEquals(T + 150, fileEvents.next());

		assertTrue(playBack.setPlaySpeed(1));
		assertEquals(2, playBack.getPlaySpeed());

		playBack.setPlayOneFrameMode(true);
		fileEvents.assertStill();
		// In single-frame mode nothing plays until playOneFrame, which yields a position.
		playBack.playOneFrame();
		fileEvents.next();
		playBack.setPlayOneFrameMode(false);
		// Leaving single-frame mode lets the file run to its end, which must signal playBackFinish
		// within 5 seconds.
		assertTrue(fileEvents.finished.await(5, TimeUnit.SECONDS));
		playBack.stopPlayback();
	}

	@Test
	public void snapshotWritesThePictureOnScreen() throws Exception {
		playStream(view(), null);
		File picture = new File(m_dir, "snap.ppm");
		// Nothing has been drawn yet, so there is no picture to save.
		assertFalse(AVPlaySDK.snapPicture(m_handle, picture.getPath(), 0));
		feed(video(T, 1));
		// Retried until the first frame is on screen.
		waitUntil(() -> AVPlaySDK.snapPicture(m_handle, picture.getPath(), 0));
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// A binary PPM of 4 by 2 pixels with 255 as the max value, followed by eight pixels of the
		// frame colour.
		expected.write("P6\n4 2\n255\n".getBytes("US-ASCII"));
		for (int i = 0; i < 8; i++) {
			expected.write(RGB);
		}
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void recordWritesTheStreamToAFile() throws Exception {
		playStream(view(), events);
		File record = new File(m_dir, "record.dav");
		assertTrue(AVPlaySDK.startRecord(m_handle, record.getPath()));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(DHPlayer.audioFrame(14, 2, new byte[64]));
		data.write(video(T, 5));
		feed(data.toByteArray());
		events.waitFor(T + 4);
		AVPlaySDK.stopRecord(m_handle);
		// The file holds exactly the bytes fed, audio frame included, in feed order.
		assertArrayEquals(data.toByteArray(), Files.readAllBytes(record.toPath()));
	}

	@Test
	public void microphoneIsSentAsPcmALawOrULaw() throws Exception {
		micSays((byte) 0xE8, (byte) 0x03); // 1000
		// Each case gives the encoding, the code expected at byte 4 of the packet, and the first
		// encoded byte of the 1000 sample.
		Object[][] cases = {{AUDIO_ENC_TYPE.AET_PCM16, 12, (byte) 0xE8}, {AUDIO_ENC_TYPE.AET_G711A, 14, (byte) 0xFA},
				{AUDIO_ENC_TYPE.AET_G711U, 10, (byte) 0xCE}, {AUDIO_ENC_TYPE.AET_PCM8, 7, (byte) 0xE8}};
		for (Object[] c : cases) {
			BlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
			assertTrue(AVPlaySDK.openAudioRecord((p, off, len) -> packets.add(Arrays.copyOfRange(p, off, off + len)),
					SAMPLE_PERSEC.SAMPLE_PERSEC_8000, BIT_PERSAMPLE.BIT_PERSAMPLE_16, CHANNEL.CHANNEL_MONO,
					(AUDIO_ENC_TYPE) c[0]));
			// Waits up to 5 seconds for the first packet, then closes the recorder before checking
			// so the next case can open it.
			byte[] p = packets.poll(5, TimeUnit.SECONDS);
			assertTrue(AVPlaySDK.closeAudioRecord());
			assertNotNull(p);
			// Bytes 0 to 5 are a fixed header with the encoding code at index 4.
			assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xF0, (byte) (int) (Integer) c[1], 2},
					Arrays.copyOf(p, 6));
			// Bytes 6 and 7 hold the payload length, low byte first, and the payload follows from
			// byte 8.
			assertEquals(p.length - 8, (p[6] & 0xFF) | (p[7] & 0xFF) << 8);
			assertEquals(c[2], p[8]);
		}
		// 8-bit samples, which this microphone does not take, are refused
		assertFalse(AVPlaySDK.openAudioRecord((p, off, len) -> { }, SAMPLE_PERSEC.SAMPLE_PERSEC_8000,
				BIT_PERSAMPLE.BIT_PERSAMPLE_8, CHANNEL.CHANNEL_MONO, AUDIO_ENC_TYPE.AET_PCM8));
		// After the refused open nothing is recording, so close reports false.
		assertFalse(AVPlaySDK.closeAudioRecord());
	}

	@Test
	public void talkAudioIsPlayedWhileTheMicrophoneRecords() throws Exception {
		// The microphone gives silence; it only has to run while the talk audio plays.
		micSays((byte) 0, (byte) 0);
		assertTrue(AVPlaySDK.openAudioRecord((p, off, len) -> { }, SAMPLE_PERSEC.SAMPLE_PERSEC_8000,
				BIT_PERSAMPLE.BIT_PERSAMPLE_16, CHANNEL.CHANNEL_MONO, AUDIO_ENC_TYPE.AET_G711A));
		m_handle = AVPlaySDK.openStream(null, 500, 0, true, null);
		assertTrue(AVPlaySDK.play(m_handle, null, events));
		assertTrue(AVPlaySDK.openAudio(m_handle));
		byte[] voice = new byte[1024];
		Arrays.fill(voice, (byte) 0x11);
		for (int i = 0; i < 8; i++) {
			feed(DHPlayer.audioFrame(12, 2, voice));
		}
		// Passes once the first buffer written to the AudioTrack starts with the voice byte while
		// the G711A recorder is still open.
		waitUntil(() -> !played.isEmpty() && played.get(0)[0] == 0x11);
	}

	// ---- helpers

	private static byte[] video(int nFrom, int nCount) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < nCount; i++) {
			// Each frame carries the timestamp nFrom + i and one colour packed from RGB as
			// 0xRRGGBB.
			byte[] f = DHPlayer.videoFrame(100, 4, 2, nFrom + i, (RGB[0] << 16) | (RGB[1] << 8) | RGB[2]);
			out.write(f, 0, f.length);
		}
		return out.toByteArray();
	}

	private static BasicSurfaceView view() {
		return new BasicSurfaceView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	private void playStream(IPlayView view, IInputDataListener listener) {
		m_handle = AVPlaySDK.openStream(null, 500, 1, false, listener);
		assertNotNull(m_handle);
		assertTrue(AVPlaySDK.play(m_handle, view, events));
	}

	private void feed(byte[] data) {
		// The accepted flag is ignored; tests check results through events.
		AVPlaySDK.inputData(m_handle, data, 0, data.length);
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 5 seconds and fails with "timed out" at the deadline.
		long nEnd = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < nEnd);
			Thread.sleep(20);
		}
	}

	/** The microphone gives this sample, in real time. */
	private static void micSays(byte lo, byte hi) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Fills whole little-endian 16-bit samples; an odd last byte is left as is.
				for (int i = off; i + 1 < off + len; i += 2) {
					b[i] = lo;
					b[i + 1] = hi;
				}
				try {
					Thread.sleep(len / 16); // 8000 samples of 2 bytes a second
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
	}

	static class Events implements IPlayListener, IInputDataListener {
		/**
		 * Play positions in report order, read by next and waitFor.
		 */
		final BlockingQueue<Integer> times = new LinkedBlockingQueue<Integer>();
		/**
		 * Remaining-buffer counts from notifyInputData, read by nextRemain.
		 */
		final BlockingQueue<Integer> remains = new LinkedBlockingQueue<Integer>();
		/**
		 * Last reported size; volatile because the player thread writes it.
		 */
		volatile int nWidth, nHeight;

		public int onLostFrame(IPlayHandle h) {
			return 0;
		}

		public int onNotSupportStream(IPlayHandle h) {
			return 0;
		}

		public int onPlayPosition(IPlayHandle h, int nStart, int nEnd, int nTime) {
			times.add(nTime);
			return 0;
		}

		public int onPlayStatus(PlayEvent event) {
			return 0;
		}

		public int onSolutionChanged(IPlayHandle h, int nW, int nH) {
			nWidth = nW;
			nHeight = nH;
			return 0;
		}

		public void notifyInputData(int nRemain) {
			remains.add(nRemain);
		}

		int next() throws InterruptedException {
			Integer t = times.poll(5, TimeUnit.SECONDS);
			assertNotNull("no position", t);
			return t;
		}

		int nextRemain() throws InterruptedException {
			Integer n = remains.poll(5, TimeUnit.SECONDS);
			assertNotNull("no report", n);
			return n;
		}

		void waitFor(int nTime) throws InterruptedException {
			// Skips earlier positions; fails through next if nTime does not come within 5 seconds
			// of the previous report.
			while (next() != nTime) {
			}
		}

		/** Nothing plays on: a frame on its way is let pass first. */
		void assertStill() throws InterruptedException {
			Thread.sleep(100);
			times.clear();
			// Any position reported within 200 ms after the clear fails the check.
			assertNull(times.poll(200, TimeUnit.MILLISECONDS));
		}
	}

	static class FileEvents extends Events implements IPlayerEventListener {
		/**
		 * Released by playBackFinish when the file reaches its end.
		 */
		final CountDownLatch finished = new CountDownLatch(1);
		volatile AV_PlayPosInfo last;

		public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo pos, Object user) {
			last = pos;
			// Keeps the whole info for the start and end checks and queues the current second, so
			// the inherited next and waitFor work unchanged.
			times.add((int) ProtocolDefine.getSeconds(pos.curTime));
			return 0;
		}

		public void playBackFinish(AV_HANDLE handle) {
			finished.countDown();
		}

		public void onNotSupportedEncode(AV_HANDLE handle) {
		}

		public void onPlayEvent(AV_HANDLE handle, PlayEvent event) {
		}

		public void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight) {
		}

		public void onFrameLost(AV_HANDLE handle) {
		}

		public void onRecordInfo(int nWindow, AV_Time start, AV_Time end, List recordList) {
		}
	}
}
