// Stand-in for the legacy GCM client library (gcm.jar, not served): the base class of the app's
// push service. The real library's receiver hands it the registration reply; here GCMRegistrar does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		handle(getApplicationContext(), intent);
	}

	/** A registration reply carries "registration_id", or "error" when it failed. */
	void handle(Context context, Intent intent) {
		String id = intent.getStringExtra("registration_id");
		if (id != null) {
			onRegistered(context, id);
		} else {
			onError(context, intent.getStringExtra("error"));
		}
	}
}
