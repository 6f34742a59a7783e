package com.jalvirix.pbseguridad;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hikvision.netsdk.HCNetSDK;
import com.mm.android.avnetsdk.AVNetSDK;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The application: the device store over EQUIPOS, the SDK start-up, the viewers' state kept
 * between screens, and the log that LogActivity shows.
 */
public class MyApp extends Application {

	static final String LOG_FILE = "app.log";

	// Closed after each use, so no connection outlives the call.
	private DeviceDatabaseHelper helper;
	private Device selectedDevice;
	private boolean avStarted;
	private HCNetSDK netSdk;

	// Viewer state: playback start, live (true) or playback, channel, multi-view split and page.
	private Date lastUpdate = new Date();
	private boolean enabled = true;
	private int selectedIndex = 0;
	private int status = -1;
	private int lastIndex = -1;
	private boolean paused;

	@Override
	public void onCreate() {
		super.onCreate();
		helper = new DeviceDatabaseHelper(this);
		// The play SDK needs a non-null path; started once for the whole process.
		avStarted = AVNetSDK.AV_Startup(getFilesDir().getPath());
		log("SDK started: " + avStarted);
	}

	public boolean isAvStarted() {
		return avStarted;
	}

	/** The names shown in the list, one a row, as selectDevice takes them. */
	public List<String> getDeviceNames() {
		List<String> names = new ArrayList<String>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM EQUIPOS", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		helper.close();
		return names;
	}

	/** Loads the first row of that name; columns come in Device's constructor order. */
	public void selectDevice(String name) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"SELECT domini, port, user, pass, tipo, push, ip, p2p, name FROM EQUIPOS WHERE name=?",
				new String[] { name });
		if (c.moveToFirst()) {
			selectedDevice = new Device(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), "1".equals(c.getString(5)), c.getString(6), "1".equals(c.getString(7)),
					c.getString(8));
		}
		c.close();
		helper.close();
	}

	public Device getSelectedDevice() {
		return selectedDevice;
	}

	/** Parameters in EQUIPOS order; a domain already stored throws (the primary key). */
	public void saveDevice(String domain, String port, String user, String pass, String tipo,
			boolean push, String ip, boolean p2p, String name) {
		helper.getWritableDatabase().execSQL("INSERT INTO EQUIPOS VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[] { domain, port, user, pass, tipo, push ? "1" : "0", ip, p2p ? "1" : "0", name });
		helper.close();
		log("Saved " + name + " (" + domain + ")");
	}

	public void deleteDevice() {
		helper.getWritableDatabase().execSQL("DELETE FROM EQUIPOS WHERE domini=?",
				new Object[] { selectedDevice.getDomain() });
		helper.close();
		log("Deleted " + selectedDevice.getName() + " (" + selectedDevice.getDomain() + ")");
	}

	/** One shared instance: Hikviewer uses the ids its own HCNetSDK returns on this one. */
	public HCNetSDK getNetSdk() {
		if (netSdk == null) {
			netSdk = new HCNetSDK();
		}
		return netSdk;
	}

	/** Appends a dated line to the app's log file. */
	synchronized void log(String line) {
		try {
			FileOutputStream out = openFileOutput(LOG_FILE, MODE_APPEND);
			out.write((new Date() + "  " + line + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The whole log, or "" when nothing was written yet. */
	synchronized String readLog() {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			FileInputStream in = openFileInput(LOG_FILE);
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				text.write(buf, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	/** Kept as Viewer reports it (preview support); nothing reads it back. */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
