package com.jalvirix.pbseguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

	private void save(Activity form) {
		AppHost.click(form, form.getString(R.string.save));
	}

	@Test
	public void addsADeviceByDomain() throws Exception {
		AddDevice form = form("cam1", null, "admin", "secret");
		save(form);
		Equipos list = AppHost.next(Equipos.class);
		assertEquals("cam1", list.adapter.getItem(0));
		assertEquals(Arrays.asList("cam1.example.net"), lookup.getLookups());
		AppHost.app().selectDevice("cam1");
		// Stored as the viewers read it: the login port from pass, the user from port.
		assertEquals(String.valueOf(port), AppHost.app().getSelectedDevice().getPass());
		assertEquals("admin", AppHost.app().getSelectedDevice().getPort());
	}

	@Test
	public void addsAP2pDevice() throws Exception {
		port = dvr.start();
		soap.addDevice("owner", "SN0001", "DHP2P", "", port, "admin", "secret");
		soap.start();
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		AppHost.click(form, form.getString(R.string.p2p));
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
		save(form("cam1", "", "admin", "secret"));
		assertEquals(AppHost.app().getString(R.string.ErrorAdd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDomainTheLookupDoesNotKnowIsNotSaved() throws Exception {
		// The lookup answers "" with no ';' to cut the address at.
		save(form("cam2", null, "admin", "secret"));
		assertEquals(Arrays.asList("cam2.example.net"), lookup.getLookups());
		assertEquals(AppHost.app().getString(R.string.ErrorAdd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aP2pDeviceNeedsAnAlias() throws Exception {
		AddDevice form = form("SN0001", null, "admin", "secret");
		AppHost.click(form, form.getString(R.string.p2p));
		save(form);
		assertEquals(AppHost.app().getString(R.string.alias_required), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void theP2pBoxSwapsDomainForAlias() {
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		AppHost.click(form, form.getString(R.string.p2p));
		assertEquals(View.INVISIBLE, form.findViewById(R.id.domini).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.name).getVisibility());
		AppHost.click(form, form.getString(R.string.p2p));
		assertEquals(View.VISIBLE, form.findViewById(R.id.domini).getVisibility());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.name).getVisibility());
	}

	@Test
	public void theScannedCodeFillsTheDvrName() {
		AddDevice form = Robolectric.buildActivity(AddDevice.class).setup().get();
		form.findViewById(R.id.btnScan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(0, scan.requestCode);
		shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "cam7"));
		assertEquals("cam7", AppHost.text(form, R.id.dvrname));
	}
}
