/*
 * Drives the Hikviewer activity under Robolectric against the static HCNetSDK, a LookupServer and
 * the Player, and judges each step by which streams the device has open and whether frames were
 * decoded. device() resets HCNetSDK, registers one device and its domain, and saves that device
 * under a stale address, so every successful open shows that the looked-up address was used.
 * open() builds the activity and then fires the surface callbacks itself, because Robolectric
 * never creates a real surface. showing() then polls HCNetSDK and the Player until they agree.
 * close() resets the shared static state so that no test leaks into the next.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class HikviewerTest {

	/**
	 * Shared tail of every expected playback stream name, which ends with the start date followed
	 * by this time of day.
	 */
	private static final String PLAYBACK_END = " 23:59:00";

	private final LookupServer lookup = new LookupServer();
	private MyApp app;
	private Hikviewer viewer;
	private ActivityController<Hikviewer> controller;
	private SurfaceHolder holder;

	@Before
	public void device() throws Exception {
		// HCNetSDK holds its devices, streams and PTZ commands in static state, so it is cleared
		// before each test as well as after.
		HCNetSDK.reset();
		// The last flag decides the first stream: with true the viewer opens on "zero 1", while
		// the tests that re-add the device with false expect "live 1".
		HCNetSDK.addDevice("192.0.2.7", 8000, "admin", "secret", 4, true);
		// Maps the saved domain to the address that HCNetSDK accepts, under the same one-letter
		// type passed to saveDevice.
		lookup.addDomain("cam.example.net", "192.0.2.7", "H");
		lookup.start();
		app = (MyApp) RuntimeEnvironment.getApplication();
		// Stored as AddDevice stores and the viewers read: user in port, password in user, port in pass.
		// The stored address is stale: the login must retry with the looked-up one.
		app.saveDevice("cam.example.net", "admin", "secret", "8000", "H", false, "192.0.2.99", false, "cam");
		// The deprecated Date constructor counts years from 1900 and months from 0, so this is
		// 2023-05-04 10:30, the start of the playback streams expected below.
		app.setLastUpdate(new Date(123, 4, 4, 10, 30));
	}

	@After
	public void close() {
		// Skipped when the viewer already finished, as after Back in backStopsAndReturnsToTheList.
		if (viewer != null && !viewer.isFinishing()) {
			viewer.cleanup();
		}
		HCNetSDK.reset();
		lookup.stop();
	}

	private Hikviewer open() {
		// Selects the saved device by its name "cam" so that the plain intent opens it.
		app.selectDevice("cam");
		return open(new Intent(app, Hikviewer.class));
	}

	/** Starts the viewer and creates its surface, as the window would. */
	private Hikviewer open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the surface
		// exists.
		controller = Robolectric.buildActivity(Hikviewer.class, intent).setup();
		viewer = controller.get();
		// The proxy returns this texture-backed Surface from getSurface and null from every other
		// SurfaceHolder method.
		final Surface surface = new Surface(new SurfaceTexture(0));
		holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> "getSurface".equals(m.getName()) ? surface : null);
		// The viewer has no surface until this runs, so streams can only be decoded after open()
		// fires the callbacks.
		surface(true);
		return viewer;
	}

	/** Creates or destroys the viewer's surface, as the window does when shown or hidden. */
	private void surface(boolean created) {
		SurfaceView view = (SurfaceView) viewer.findViewById(R.id.Sur_Player);
		// Passes the proxy holder to the callbacks, not the fake holder they were registered on,
		// so that getSurface yields a usable Surface.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				c.surfaceCreated(holder);
			} else {
				c.surfaceDestroyed(holder);
			}
		}
	}

	/** Waits until the device streams exactly that and the player has decoded it. */
	private void showing(String stream) throws InterruptedException {
		// Deadline of 5 s; the assert inside the loop fails with the streams actually open once
		// the deadline passes.
		long end = System.currentTimeMillis() + 5000;
		// Both sides must agree: the open streams are exactly this one, and the Player has decoded
		// at least one frame on the viewer's current port.
		while (!(HCNetSDK.getOpenStreams().equals(Collections.singletonList(stream))
				&& Player.getInstance().getFrameCount(viewer.playPort) > 0)) {
			assertTrue("not showing " + stream + " but " + HCNetSDK.getOpenStreams(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private void fling(float fromX, float toX) {
		// Down and up events 100 ms apart at the same y, with the x distance passed as velocityX,
		// so fling(300, 50) is a right-to-left fling of -250.
		viewer.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 100, 0), toX - fromX, 0);
	}

	@Test
	public void opensTheDeviceFromTheListOnItsZeroChannel() throws Exception {
		Equipos list = Robolectric.buildActivity(Equipos.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(0);
		long end = System.currentTimeMillis() + 5000;
		Intent started;
		// The started intent is polled for up to 5 s instead of being read once.
		while ((started = shadowOf(list).getNextStartedActivity()) == null) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Opens the viewer with the list's own intent, so it sees exactly the extras Equipos set.
		open(started);
		showing("zero 1");
		// Exactly one lookup, for the saved domain, before the stream opened.
		assertEquals(Arrays.asList("cam.example.net"), lookup.getLookups());
		assertTrue(viewer.getTitle().toString().contains("CAM: 0"));
	}

	@Test
	public void opensWithTheStoredAddressWhenTheLookupDoesNotKnowTheDomain() throws Exception {
		// cam2's domain is unknown to the LookupServer, but its stored address is the registered
		// one, so the stored address alone must be enough to open it.
		app.saveDevice("cam2.example.net", "admin", "secret", "8000", "H", false, "192.0.2.7", false, "cam2");
		app.selectDevice("cam2");
		open(new Intent(app, Hikviewer.class));
		showing("zero 1");
	}

	@Test
	public void playsAgainWhenTheUserComesBackFromHome() throws Exception {
		open();
		showing("zero 1");
		// Follows a trip to Home: pause, save state, stop, then the surface is destroyed; coming
		// back restarts, resumes and recreates it, and "zero 1" must stream again.
		controller.pause().saveInstanceState(new Bundle()).stop();
		surface(false);
		controller.restart().resume();
		surface(true);
		showing("zero 1");
	}

	@Test
	public void showsLiveViewOfTheFirstCamera() throws Exception {
		// Re-registering with false makes the first open show live channel 1 instead of the zero
		// channel.
		HCNetSDK.addDevice("192.0.2.7", 8000, "admin", "secret", 4, false);
		open();
		showing("live 1");
		assertTrue(Player.getInstance().isPlaying(viewer.playPort));
		assertTrue(viewer.getTitle().toString().endsWith("CAM: 1\t Live"));
	}

	@Test
	public void changesChannelWithButtonsAndSwipes() throws Exception {
		open();
		showing("zero 1");
		// From zero, right gives live 1, the right-to-left fling gives live 2 and stores index 2
		// in the app, and the reverse fling and left walk back to zero.
		viewer.onClickRight(null);
		showing("live 1");
		fling(300, 50);
		showing("live 2");
		assertEquals(2, app.getSelectedIndex());
		fling(50, 300);
		showing("live 1");
		viewer.onClickLeft(null);
		showing("zero 1");
	}

	@Test
	public void switchesBetweenLiveAndPlayback() throws Exception {
		HCNetSDK.addDevice("192.0.2.7", 8000, "admin", "secret", 4, false);
		open();
		showing("live 1");
		// right after opening, a finger's tap (a disabled button would ignore it)
		Button play = (Button) viewer.findViewById(R.id.bPlay);
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the click that the touch sequence posted to the main looper before waiting for the
		// stream.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Playback starts at the app's last update, 2023-05-04 10:30, and ends the same day.
		showing("playback 1 2023-05-04 10:30:00 2023-05-04" + PLAYBACK_END);
		// During playback the button reads "Live" and the app is disabled; clicking it again
		// returns to live 1 and restores "Playback".
		assertEquals("Live", play.getText().toString());
		assertFalse(app.isEnabled());
		play.performClick();
		showing("live 1");
		assertEquals("Playback", play.getText().toString());
	}

	@Test
	public void playsBackFromThePickedDate() throws Exception {
		// Index 1 opens live channel 1 directly instead of the zero channel.
		app.setSelectedIndex(1);
		open();
		showing("live 1");
		viewer.findViewById(R.id.date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are 0-based here, so (2022, 0, 15) is 15 January 2022; the saved time 10:30 is
		// kept as the playback start, and the label shows day/month/year.
		dialog.updateDate(2022, 0, 15);
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		showing("playback 1 2022-01-15 10:30:00 2022-01-15" + PLAYBACK_END);
		assertEquals("15/01/2022", ((TextView) viewer.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void playsBackFromThePickedTime() throws Exception {
		app.setSelectedIndex(1);
		open();
		showing("live 1");
		viewer.findViewById(R.id.time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 8:05 with the saved date 2023-05-04 gives the 08:05:00 start, and the hour is written
		// back to the app's last update.
		dialog.updateTime(8, 5);
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		showing("playback 1 2023-05-04 08:05:00 2023-05-04" + PLAYBACK_END);
		assertEquals(8, app.getLastUpdate().getHours());
	}

	@Test
	@Config(qualifiers = "land")
	public void movesTheCameraWithThePtzButtons() throws Exception {
		app.setSelectedIndex(1);
		open();
		showing("live 1");
		int[] buttons = { R.id.ptzup, R.id.ptzdown, R.id.ptzleft, R.id.ptzright, R.id.ptzi, R.id.ptzo };
		for (int id : buttons) {
			assertEquals(View.VISIBLE, viewer.findViewById(id).getVisibility());
			viewer.findViewById(id).performClick();
		}
		// Each click leaves two commands on channel 1 with the same code, ending first in 0 and
		// then in 1, in the order the buttons were clicked.
		List<String> expected = Arrays.asList("1 21 0", "1 21 1", "1 22 0", "1 22 1", "1 23 0", "1 23 1",
				"1 24 0", "1 24 1", "1 11 0", "1 11 1", "1 12 0", "1 12 1");
		assertEquals(expected, HCNetSDK.getPtzCommands());
	}

	@Test
	public void backStopsAndReturnsToTheList() throws Exception {
		app.setSelectedIndex(2);
		open();
		showing("live 2");
		// Read before Back, so that the check after finishing uses the port that was playing.
		int port = viewer.playPort;
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
		assertEquals(Collections.emptyList(), HCNetSDK.getOpenStreams());
		assertFalse(Player.getInstance().isPlaying(port));
		// Back resets the selected index to 0 and starts the Equipos list.
		assertEquals(0, app.getSelectedIndex());
		assertEquals(Equipos.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}
}
