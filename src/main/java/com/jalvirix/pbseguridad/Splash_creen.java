package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The launcher: shows the splash, asks the push service for a token, then SplashStartupTask
 * registers with the server and opens the device list.
 */
public class Splash_creen extends Activity {

	// The push project's sender id.
	static final String SENDER_ID = "pbseguridad";

	int splashDelay = 1000;
	String registrationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// GCMIntentService sets its flag when the token comes; the task waits for it.
		GCMRegistrar.register(this, SENDER_ID);
		new Thread(new SplashStartupTask(this, this)).start();
	}

	/** Lines are joined with no separator, as AddDevice reads its replies. */
	StringBuilder readStream(InputStream is) {
		StringBuilder result = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
