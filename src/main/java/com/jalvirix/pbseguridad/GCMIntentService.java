package com.jalvirix.pbseguridad;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push token and keeps it where SplashStartupTask reads it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	// Read in a busy loop by SplashStartupTask on another thread.
	public static volatile boolean registered = false;

	public GCMIntentService() {
		super(Splash_creen.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		context.getSharedPreferences("com.jalvirix.pbseguridad", Context.MODE_PRIVATE).edit().putString("token", registrationId).commit();
		registered = true;
	}

	/** The splash must not wait forever: it goes on with no token. */
	@Override
	protected void onError(Context context, String errorId) {
		registered = true;
	}
}
