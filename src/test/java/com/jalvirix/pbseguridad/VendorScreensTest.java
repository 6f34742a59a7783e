/*
 * Opens MainActivity and MMUtilityActivity under Robolectric and checks that each inflates a
 * layout containing the dvrname view.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.mm.android.dahua.utility.MMUtilityActivity;
import com.mm.android.dhproxy.client.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class VendorScreensTest {

	@Test
	public void bothScreensOpenAndTheProxyScreenHasAMenu() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.dvrname));
		Menu menu = new RoboMenu(main);
		// RoboMenu gives onCreateOptionsMenu a menu to fill; the call must return true and add
		// exactly two items.
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		Activity utility = Robolectric.buildActivity(MMUtilityActivity.class).setup().get();
		assertNotNull(utility.findViewById(R.id.dvrname));
	}
}
