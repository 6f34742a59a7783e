/*
 * Does the splash screen's startup work as a Runnable and always ends by opening Equipos. It waits
 * splashDelay milliseconds, loops until GCMIntentService.registered is true, and reads the saved
 * push token from the app's private preferences. If the logon flag is not set, it posts a form
 * with the URL-safe Base64 of the telephony device id, the Base64 of the Key resource, the token
 * and the letter A. It sets logon only when the reply is ok, so a failed attempt is repeated on
 * the next launch.
 */
package com.jalvirix.pbseguridad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class SplashStartupTask implements Runnable {
    final Splash_creen owner;
    private final Splash_creen context;

    SplashStartupTask(Splash_creen activity, Splash_creen context) {
        this.owner = activity;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // An interrupt only prints a stack trace and the task goes on, so the delay can end
            // early.
            Thread.sleep(owner.splashDelay);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Spins, logging on each pass, until the flag is true; nothing here sleeps, and another
        // thread must set the flag for the loop to end.
        while (!GCMIntentService.registered) {
            Log.i("waiting", "ohh");
        }
        Intent i = new Intent();
        SharedPreferences prefs = owner.getSharedPreferences("com.jalvirix.pbseguridad", Context.MODE_PRIVATE);
        // Defaults to an empty string when no token was saved, and that value is then sent as it
        // is.
        context.registrationId = prefs.getString("token", "");
        if (!prefs.getBoolean("logon", false)) {
            try {
                // If getDeviceId returns null, getBytes throws and the generic catch below logs
                // it, so no post is made.
                String deviceId = ((TelephonyManager) owner.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                Log.i(deviceId, "my uuid");
                String C = Base64.encodeToString(deviceId.getBytes(), Base64.URL_SAFE);
                String D = Base64.encodeToString(owner.getString(R.string.Key).getBytes(), Base64.URL_SAFE);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.service.example/apps/jadda.php");
                Log.i("param C", C);
                Log.i("param token", context.registrationId);
                // The list is created with capacity 2 but grows to hold the four fields c, d, e
                // and f.
                List arrayList = new ArrayList(2);
                arrayList.add(new BasicNameValuePair("c", C));
                arrayList.add(new BasicNameValuePair("d", D));
                arrayList.add(new BasicNameValuePair("e", context.registrationId));
                arrayList.add(new BasicNameValuePair("f", "A"));
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(arrayList));
                } catch (UnsupportedEncodingException e) {
                    // If the entity can't be built, execution continues and the post is sent with
                    // no form body.
                    e.printStackTrace();
                }
                // The whole reply body is read with owner.readStream before the client's
                // connection manager is shut down.
                String Resposta = owner.readStream(httpclient.execute(httppost).getEntity().getContent()).toString();
                httpclient.getConnectionManager().shutdown();
                Log.i("Resposta Web", Resposta);
                // Only ok, in any letter case, sets logon; any other reply leaves the flag unset.
                if (Resposta.equalsIgnoreCase("ok")) {
                    prefs.edit().putBoolean("logon", true).commit();
                }
            } catch (ClientProtocolException e2) {
                Log.i("", " POST ClientProtocolException " + e2.getMessage());
            } catch (IOException e3) {
                Log.i("", " POST IOException " + e3.getMessage());
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.i("", " POST Exception " + e4.getMessage());
            }
        }
        // Equipos opens whether or not registration succeeded or was attempted.
        i.setClass(context, Equipos.class);
        owner.startActivity(i);
        owner.finish();
    }
}
