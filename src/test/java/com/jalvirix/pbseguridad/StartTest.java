/*
 * Runs Splash_creen twice against a LookupServer. The first start registers once, stores "logon"
 * and a token in the app's shared preferences, and goes on to Equipos; the second goes straight to
 * the list. AppHost.next waits for the named activity to start.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final LookupServer lookup = new LookupServer();

	@After
	public void stop() {
		lookup.stop();
	}

	@Test
	public void splashRegistersOnceAndOpensTheList() throws Exception {
		lookup.start();
		AppHost.phone();
		Robolectric.buildActivity(Splash_creen.class).setup();
		AppHost.next(Equipos.class);

		SharedPreferences prefs = AppHost.app().getSharedPreferences("com.jalvirix.pbseguridad", 0);
		assertTrue(prefs.getBoolean("logon", false));
		assertEquals(1, lookup.getRegistrations().size());
		Map<String, String> form = lookup.getRegistrations().get(0);
		// The form carries the IMEI as URL-safe Base64 under "c", and under "e" the same non-empty
		// token that was saved in preferences.
		assertEquals(Base64.encodeToString(AppHost.IMEI.getBytes(), Base64.URL_SAFE), form.get("c"));
		assertEquals(prefs.getString("token", null), form.get("e"));
		assertTrue(form.get("e").length() > 0);

		// "logon" is kept: the next start goes to the list without registering again.
		Robolectric.buildActivity(Splash_creen.class).setup();
		AppHost.next(Equipos.class);
		assertEquals(1, lookup.getRegistrations().size());
	}
}
