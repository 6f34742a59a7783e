/*
 * Runs the app from its launcher and prints each screen it reaches: the launcher activity, the
 * device list, the add form filled for cam1 against the local DVR, and the list after Save. The
 * DVR and the lookup server are started first and are always stopped in finally.
 */
package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LookupServer;
import standin.StandInDvr;

/**
 * Starts the app in its host: `mvn -q test -Dtest=AppLauncher` (the name matches no Surefire
 * pattern, so plain `mvn test` skips it). Prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInDvr dvr = new StandInDvr("admin", "admin", 4);
		LookupServer lookup = new LookupServer();
		try {
			int port = dvr.start();
			lookup.addDomain("cam1.example.net", "127.0.0.1", "P");
			lookup.start();
			System.out.println("Stand-ins: DVR on 127.0.0.1:" + port + " (admin/admin, 4 channels); lookup and registration on 127.0.0.1:443 and :80");
			// Sets the phone's IMEI before launch, because the registration sends it.
			AppHost.phone();

			// The launcher class is read from the package's launch intent rather than named in the
			// test, so the test starts whichever activity the app declares.
			Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("\n== " + launcher.getSimpleName() + "\n" + AppHost.screen(splash));

			Equipos list = AppHost.next(Equipos.class);
			// By the time the list opens, the lookup server has counted the registrations it
			// received.
			System.out.println("== Equipos (registrations sent: " + lookup.getRegistrations().size() + ")\n" + AppHost.screen(list));

			AppHost.click(list, list.getString(R.string.add));
			AddDevice form = AppHost.next(AddDevice.class);
			AppHost.type(form, R.id.dvrname, "cam1");
			AppHost.type(form, R.id.port, String.valueOf(port));
			AppHost.type(form, R.id.user, "admin");
			AppHost.type(form, R.id.pass1, "admin");
			System.out.println("== AddDevice\n" + AppHost.screen(form));
			AppHost.click(form, form.getString(R.string.save));

			list = AppHost.next(Equipos.class);
			System.out.println("== Equipos\n" + AppHost.screen(list));
		} finally {
			lookup.stop();
			dvr.stop();
		}
	}
}
