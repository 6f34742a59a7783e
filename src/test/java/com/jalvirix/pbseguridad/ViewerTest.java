/*
 * Drives the Viewer activity against a StandInDvr listening on a local port and a LookupServer
 * that knows only cam1.example.net. open() saves the device, taps the first row of Equipos and
 * waits through AppHost for the Viewer. The tests then check its title, the app's selection state
 * and the channels the DVR streams live. Swipes are fed as down, move and up touch events, so the
 * Viewer's own gesture handling decides their direction. stop() shuts down both servers after each
 * test.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.LookupServer;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * Built with 16; not final, so a test can replace it with an 8-channel DVR before open()
	 * starts it.
	 */
	private StandInDvr dvr = new StandInDvr("admin", "secret", 16);
	private final LookupServer lookup = new LookupServer();

	@After
	public void stop() {
		lookup.stop();
		dvr.stop();
	}

	private Viewer open() throws Exception {
		return open("cam1.example.net");
	}

	/** Saves the stand-in DVR as AddDevice does and taps it in the list; the lookup knows only cam1. */
	private Viewer open(String domain) throws Exception {
		// start() returns the DVR's port, which is saved as the device's port.
		int port = dvr.start();
		lookup.addDomain("cam1.example.net", "127.0.0.1", "P");
		lookup.start();
		// The stored address is the loopback, so even a domain the lookup does not know still
		// reaches the DVR.
		AppHost.app().saveDevice(domain, "admin", "secret", String.valueOf(port), "P", false, "127.0.0.1", false, "cam1");
		Equipos list = Robolectric.buildActivity(Equipos.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		// Clicks the row at position 0 with a null view, after which AppHost.next returns the
		// started Viewer.
		rows.performItemClick(null, 0, 0);
		return AppHost.next(Viewer.class);
	}

	private static String title(Viewer v) {
		// Turns each tab into a space, so titles compare as plain strings.
		return v.getTitle().toString().replace('\t', ' ');
	}

	/** Waits up to 2 s for the DVR to stream just these channels live. */
	private void assertLive(Integer... channels) throws InterruptedException {
		List<Integer> want = Arrays.asList(channels);
		// Polls up to 100 times at 20 ms, about 2 s, then asserts once more so a failure reports
		// the channels actually live.
		for (int i = 0; i < 100 && !want.equals(dvr.getLiveChannels()); i++) {
			Thread.sleep(20);
		}
		assertEquals(want, dvr.getLiveChannels());
	}

	/** A quick finger movement from one point to another. */
	private static void swipe(Viewer v, float x1, float y1, float x2, float y2) {
		// Down, a midpoint move and up, 10 ms apart, spanning 250 or 300 px in these tests.
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void opensLiveAndBackReturnsToTheList() throws Exception {
		Viewer v = open();
		// Title channels count from 1 while the DVR's live list counts from 0: CAM: 1 streams
		// channel 0, CAM: 2 streams channel 1.
		assertEquals("cam1  CAM: 1  Live", title(v));
		assertLive(0);
		v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.next(Equipos.class);
		// The logout is polled for up to 2 s instead of being checked once.
		for (int i = 0; i < 100 && dvr.getLogouts() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, dvr.getLogouts());
		// After Back the selection is 0 and the app is enabled.
		assertEquals(0, AppHost.app().getSelectedIndex());
		assertTrue(AppHost.app().isEnabled());
	}

	@Test
	public void opensWithTheStoredAddressWhenTheLookupDoesNotKnowTheDomain() throws Exception {
		Viewer v = open("cam9.example.net");
		// The lookup is still asked for the unknown domain before the stored address is used.
		assertEquals(Arrays.asList("cam9.example.net"), lookup.getLookups());
		assertLive(0);
	}

	@Test
	public void leftRightAndSwipesChangeTheChannel() throws Exception {
		Viewer v = open();
		AppHost.click(v, ">");
		assertEquals("cam1  CAM: 2  Live", title(v));
		assertLive(1);
		// Right-to-left moves up one channel and left-to-right moves back, so CAM: 3 is followed
		// by CAM: 2, and "<" then returns to CAM: 1 at index 0.
		swipe(v, 300, 200, 50, 200);
		assertEquals("cam1  CAM: 3  Live", title(v));
		swipe(v, 50, 200, 300, 200);
		AppHost.click(v, "<");
		assertEquals("cam1  CAM: 1  Live", title(v));
		assertEquals(0, AppHost.app().getSelectedIndex());
	}

	@Test
	public void leftOfChannelZeroOpensTheMultiViewWhoseGridVerticalSwipesChange() throws Exception {
		Viewer v = open();
		AppHost.click(v, "<");
		// Left of index 0 gives index -1 with a status of 4.
		assertEquals(-1, AppHost.app().getSelectedIndex());
		assertEquals(4, AppHost.app().getStatus());
		// left of the multi-view keeps it
		AppHost.click(v, "<");
		assertEquals("cam1  CAM: 0  Live", title(v));
		assertLive(16);
		// Upward swipes step the status from 4 to 8 and, after two more, to 16; a downward swipe
		// from 16 gives 9.
		swipe(v, 100, 400, 100, 100);
		assertEquals(8, AppHost.app().getStatus());
		swipe(v, 100, 400, 100, 100);
		swipe(v, 100, 400, 100, 100);
		assertEquals(16, AppHost.app().getStatus());
		swipe(v, 100, 100, 100, 400);
		assertEquals(9, AppHost.app().getStatus());
	}

	@Test
	public void rightStopsAtTheLastChannel() throws Exception {
		dvr = new StandInDvr("admin", "secret", 8);
		// Index 7 is the last of the 8 channels, so ">" keeps CAM: 8.
		AppHost.app().setSelectedIndex(7);
		Viewer v = open();
		AppHost.click(v, ">");
		assertEquals("cam1  CAM: 8  Live", title(v));
	}

	@Test
	public void theGridGrowsOnlyWhileTheChannelsFillIt() throws Exception {
		dvr = new StandInDvr("admin", "secret", 8);
		AppHost.app().setSelectedIndex(-1);
		AppHost.app().setStatus(4);
		AppHost.app().setLastIndex(0);
		Viewer v = open();
		// On 8 channels the first upward swipe reaches 8 and the second stays at 8, whereas with
		// 16 channels a further swipe goes on to 16.
		swipe(v, 100, 400, 100, 100);
		assertEquals(8, AppHost.app().getStatus());
		swipe(v, 100, 400, 100, 100);
		assertEquals(8, AppHost.app().getStatus());
	}

	@Test
	public void playSwitchesToThePickedRecordingAndBack() throws Exception {
		// Playback asks for three minutes from the picked time, here into the next day inside a recording.
		dvr.addRecording(0, 2024, 6, 15, 23, 30, 0, 3600);
		Viewer v = open();
		v.findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Android date-picker months count from 0, so (2024, 5, 15) is 15 June 2024.
		date.updateDate(2024, 5, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		v.findViewById(R.id.time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(23, 58);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the time alone switches the title to Playback.
		assertEquals("cam1  CAM: 1  Playback", title(v));
		// Checks the progress dialog up to 200 times with AppHost.settle(50) between checks.
		for (int i = 0; i < 200 && v.progressDialog.isShowing(); i++) {
			AppHost.settle(50);
		}
		assertFalse("the progress dialog closes once playback runs", v.progressDialog.isShowing());
		// The app is disabled during playback and enabled again once the RealPlay button returns
		// to live.
		assertFalse(AppHost.app().isEnabled());

		AppHost.click(v, v.getString(R.string.RealPlay));
		assertEquals("cam1  CAM: 1  Live", title(v));
		assertTrue(AppHost.app().isEnabled());
	}

	@Test
	public void afterPagingTheMultiViewPlaybackOpensTheCameraShown() throws Exception {
		dvr = new StandInDvr("admin", "secret", 8);
		dvr.addRecording(0, 2024, 6, 15, 23, 30, 0, 3600);
		// 15 June 2024 23:58, the same start the previous test picks through the dialogs.
		AppHost.app().setLastUpdate(new Date(124, 5, 15, 23, 58));
		AppHost.app().setSelectedIndex(-1);
		AppHost.app().setStatus(4);
		AppHost.app().setLastIndex(0);
		Viewer v = open();
		// to the second page, which is the last; then back to the first and on to camera 1
		swipe(v, 50, 200, 300, 200);
		swipe(v, 50, 200, 300, 200);
		swipe(v, 300, 200, 50, 200);
		swipe(v, 300, 200, 50, 200);
		assertEquals("cam1  CAM: 1  Live", title(v));
		AppHost.click(v, v.getString(R.string.Play));
		for (int i = 0; i < 200 && v.progressDialog.isShowing(); i++) {
			AppHost.settle(50);
		}
		assertFalse("the progress dialog closes once playback runs", v.progressDialog.isShowing());
	}

	@Test
	@Config(qualifiers = "land")
	public void ptzButtonsMoveTheCamera() throws Exception {
		Viewer v = open();
		v.findViewById(R.id.ptzup).performClick();
		v.findViewById(R.id.ptzi).performClick();
		List<String> ptz = dvr.getPtzCommands();
		// Two clicks must leave four commands; the first must begin with "0:0:" and end with
		// start, and the second must end with stop.
		for (int i = 0; i < 100 && ptz.size() < 4; i++) {
			Thread.sleep(20);
			ptz = dvr.getPtzCommands();
		}
		assertEquals(4, ptz.size());
		assertTrue(ptz.get(0), ptz.get(0).startsWith("0:0:") && ptz.get(0).endsWith("start"));
		assertTrue(ptz.get(1), ptz.get(1).endsWith("stop"));
	}
}
