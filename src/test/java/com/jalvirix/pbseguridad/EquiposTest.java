/*
 * Tests the Equipos device list's long-press Edit and Delete and its Log button. Each test stores
 * one device through MyApp.saveDevice and builds the list on it. A menu item is passed straight to
 * onContextItemSelected with row 0 as its menu info, so no real long press is needed.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LookupServer;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class EquiposTest {

	private final StandInDvr dvr = new StandInDvr("admin", "secret", 4);
	private final LookupServer lookup = new LookupServer();

	@After
	public void stop() {
		lookup.stop();
		dvr.stop();
	}

	/** The list with one device saved as AddDevice saves it. */
	private Equipos list(String port) {
		// Only the port argument differs between tests; the rest is the cam1 device that AddDevice
		// would store.
		AppHost.app().saveDevice("cam1.example.net", "admin", "secret", port, "P", false, "", false, "cam1");
		return Robolectric.buildActivity(Equipos.class).setup().get();
	}

	/** The long-press menu's item on the first row. */
	private static void longPressMenu(Equipos list, int item) {
		// Position 0 selects the first row; no view is passed.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void editShowsTheSavedValuesAndKeepsTheChange() throws Exception {
		int port = dvr.start();
		// The DVR moved: the lookup names an address where nothing answers, the IP field the new one.
		lookup.addDomain("cam1.example.net", "127.0.0.2", "P");
		lookup.start();
		// Edit opens AddDevice filled from the stored device. Changing only the IP and saving
		// keeps a single entry, cam1, with the new IP.
		longPressMenu(list(String.valueOf(port)), R.id.cnt_mnu_edit);
		AddDevice form = AppHost.next(AddDevice.class);
		assertEquals("cam1", AppHost.text(form, R.id.dvrname));
		assertEquals(String.valueOf(port), AppHost.text(form, R.id.port));
		assertEquals("admin", AppHost.text(form, R.id.user));
		assertEquals("secret", AppHost.text(form, R.id.pass1));

		AppHost.type(form, R.id.ip, "127.0.0.1");
		AppHost.click(form, form.getString(R.string.save));
		AppHost.next(Equipos.class);
		assertEquals(Arrays.asList("cam1"), AppHost.app().getDeviceNames());
		AppHost.app().selectDevice("cam1");
		assertEquals("127.0.0.1", AppHost.app().getSelectedDevice().getIp());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		Equipos list = list("37777");
		longPressMenu(list, R.id.cnt_mnu_delete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancelling in the confirm dialog starts nothing and keeps the device; settle(0) runs the
		// posted click handling once.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(0);
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertEquals(Arrays.asList("cam1"), AppHost.app().getDeviceNames());

		longPressMenu(list, R.id.cnt_mnu_delete);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming deletes the device and reopens the list, which is now empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(0);
		assertEquals(0, AppHost.next(Equipos.class).adapter.getCount());
		assertEquals(Collections.emptyList(), AppHost.app().getDeviceNames());
	}

	@Test
	public void theLogShowsWhatTheAppDidAndBackReturnsToTheList() throws Exception {
		Equipos list = list("37777");
		// The log screen shows a line for the save made by list(), and going back returns to a
		// list that still shows cam1.
		AppHost.click(list, list.getString(R.string.log));
		LogActivity log = AppHost.next(LogActivity.class);
		assertTrue(AppHost.text(log, R.id.logText).contains("Saved cam1 (cam1.example.net)"));
		log.onBackPressed();
		assertEquals("cam1", AppHost.next(Equipos.class).adapter.getItem(0));
	}
}
