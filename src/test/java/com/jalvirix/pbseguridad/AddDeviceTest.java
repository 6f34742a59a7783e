/*
 * Drives the AddDevice form under Robolectric against a StandInDvr, a LookupServer for domain
 * names and a SoapLookupService for P2P serials, all on local ports. Each test types into fields
 * by id and presses Save through AppHost. It then either waits for the Equipos list and reads the
 * stored device back from MyApp, or reads the error toast. After each test, stop calls stop on all
 * three servers.
 */
package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.LookupServer;
import standin.SoapLookupService;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private final StandInDvr dvr = new StandInDvr("admin", "secret", 4);
	private final LookupServer lookup = new LookupServer();
	private final SoapLookupService soap = new SoapLookupService();
	/**
	 * The port the DVR started on. form() sets it, and the tests compare it with what the app
	 * stores.
	 */
	private int port;

	@After
	public void stop() {
		lookup.stop();
		soap.stop();
		dvr.stop();
	}

	private AddDevice form(String name, String port, String user, String pass) throws Exception {
		this.port = dvr.start();
		lookup.addDomain("cam1.example.net", "127.0.0.1", "P");
		lookup.start();
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		AppHost.type(form, R.id.dvrname, name);
		AppHost.type(form, R.id.port, port == null ? String.valueOf(this.port) : port);
		AppHost.type(form, R.id.user, user);
		AppHost.type(form, R.id.pass1, pass);
		return form;
	}

	/**
	 * AppHost finds the button by its visible text, so the Save label must be shown on screen.
	 */
	private void save(Activity form) {
		AppHost.click(form, form.getString(R.string.save));
	}

	@Test
	public void addsADeviceByDomain() throws Exception {
		AddDevice form = form("cam1", null, "admin", "secret");
		save(form);
		// next waits for the list that a successful Save opens; row 0 shows the device's name.
		Equipos list = AppHost.next(Equipos.class);
		assertEquals("cam1", list.adapter.getItem(0));
		// The name cam1 was looked up as cam1.example.net, and that was the only lookup made.
		assertEquals(Arrays.asList("cam1.example.net"), lookup.getLookups());
		AppHost.app().selectDevice("cam1");
		// Stored as the viewers read it: the login port from pass, the user from port.
		assertEquals(String.valueOf(port), AppHost.app().getSelectedDevice().getPass());
		assertEquals("admin", AppHost.app().getSelectedDevice().getPort());
	}

	@Test
	public void addsAP2pDevice() throws Exception {
		port = dvr.start();
		// The SOAP service holds serial SN0001 with the local DVR's address, port and login, so a
		// P2P save resolves the serial through it and no domain is involved.
		soap.addDevice("owner", "SN0001", "DHP2P", "", "127.0.0.1", port, "admin", "secret", 365);
		soap.start();
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		View dvrName = form.findViewById(R.id.dvrname);
		// The serial field's width is read before switching to P2P, so the growth after the switch
		// can be measured.
		int width = dvrName.getWidth();
		AppHost.click(form, form.getString(R.string.p2p));
		// the serial field takes the room of the hidden domain
		assertEquals(width + form.findViewById(R.id.name).getWidth(), dvrName.getWidth());
		// In P2P mode, dvrname takes the serial and name takes the alias. The alias becomes the
		// list entry and the serial is stored as the host.
		AppHost.type(form, R.id.dvrname, "SN0001");
		AppHost.type(form, R.id.name, "Garage");
		AppHost.type(form, R.id.port, String.valueOf(port));
		AppHost.type(form, R.id.user, "admin");
		AppHost.type(form, R.id.pass1, "secret");
		save(form);
		assertEquals("Garage", AppHost.next(Equipos.class).adapter.getItem(0));
		AppHost.app().selectDevice("Garage");
		assertEquals("SN0001", AppHost.app().getSelectedDevice().getHost());
	}

	@Test
	public void aWrongPasswordIsNotSaved() throws Exception {
		save(form("cam1", null, "admin", "wrong"));
		assertEquals(AppHost.app().getString(R.string.ErrorAdd), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), AppHost.app().getDeviceNames());
	}

	@Test
	public void anEmptyPortIsNotSaved() throws Exception {
		// The DVR is running and the login is right, so the empty port is the only thing that
		// differs from the good case.
		save(form("cam1", "", "admin", "secret"));
		assertEquals(AppHost.app().getString(R.string.ErrorAdd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDomainTheLookupDoesNotKnowIsNotSaved() throws Exception {
		// The lookup answers "" with no ';' to cut the address at.
		save(form("cam2", null, "admin", "secret"));
		// cam2 is still looked up as cam2.example.net; the refusal comes after the lookup answers.
		assertEquals(Arrays.asList("cam2.example.net"), lookup.getLookups());
		assertEquals(AppHost.app().getString(R.string.ErrorAdd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aP2pDeviceNeedsAnAlias() throws Exception {
		// The form is filled so that it would save, but switching to P2P with no alias stops Save
		// with alias_required, and no activity starts.
		AddDevice form = form("SN0001", null, "admin", "secret");
		AppHost.click(form, form.getString(R.string.p2p));
		save(form);
		assertEquals(AppHost.app().getString(R.string.alias_required), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void theP2pBoxSwapsDomainForAlias() {
		// The P2P box toggles: the first click hides the domain field and shows the alias field,
		// and the second click restores both.
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		AppHost.click(form, form.getString(R.string.p2p));
		assertEquals(View.INVISIBLE, form.findViewById(R.id.domini).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.name).getVisibility());
		AppHost.click(form, form.getString(R.string.p2p));
		assertEquals(View.VISIBLE, form.findViewById(R.id.domini).getVisibility());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.name).getVisibility());
	}

	@Test
	public void theScannedCodeFillsTheDvrNameAndACancelledScanLeavesIt() throws Exception {
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		// Draws the QR code for "cam7" into a 200x200 bitmap, one pixel per matrix cell, black
		// where a cell is set.
		BitMatrix code = new QRCodeWriter().encode("cam7", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		assertEquals("cam7", scan(form, picture));
		assertEquals("cam7", AppHost.text(form, R.id.dvrname));
		// A blank 50x50 bitmap holds no code, so scan gives null and the field keeps cam7.
		assertNull(scan(form, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		assertEquals("cam7", AppHost.text(form, R.id.dvrname));
	}

	/** Taps Scan, lets the scanner that answers the intent see the picture, and hands its answer back. */
	private static String scan(AddDevice form, Bitmap picture) {
		form.findViewById(R.id.btnScan).performClick();
		// The form must start the scan for a result with request code 0, and the package manager
		// must resolve that intent to CaptureActivity.
		ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(0, scan.requestCode);
		assertEquals(CaptureActivity.class.getName(), form.getPackageManager()
				.resolveActivity(scan.intent, 0).activityInfo.name);
		// The static picture is set only while the scanner activity is built and is cleared right
		// after, so it never reaches a later scan.
		CaptureActivity.picture = picture;
		ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, new Intent(scan.intent)).setup().get());
		CaptureActivity.picture = null;
		// The scanner's result code and intent are handed back to the form as an activity result;
		// a scan without a result intent gives null here.
		shadowOf(form).receiveResult(scan.intent, scanner.getResultCode(), scanner.getResultIntent());
		Intent result = scanner.getResultIntent();
		return result == null ? null : result.getStringExtra("SCAN_RESULT");
	}
}
