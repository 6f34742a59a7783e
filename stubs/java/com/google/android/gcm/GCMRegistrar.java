// Stand-in for the push service and its client's GCMRegistrar: it makes the device's registration
// token (kept, so the same one comes back on every launch) and hands it at once to the app's
// service <package>.GCMIntentService, the class the real library calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		if (senderIds.length == 0) {
			reply.putExtra("error", "INVALID_SENDER");
		} else {
			SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", 0);
			String token = prefs.getString("regId", "");
			if (token.length() == 0) {
				token = "APA91" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("regId", token).commit();
			}
			reply.putExtra("registration_id", token);
		}
		try {
			GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(
					context.getPackageName() + ".GCMIntentService").newInstance();
			service.handle(context.getApplicationContext(), reply);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no " + context.getPackageName() + ".GCMIntentService", e);
		}
	}
}
