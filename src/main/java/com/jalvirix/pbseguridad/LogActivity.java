package com.jalvirix.pbseguridad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the log the app keeps (MyApp.log). Back returns to a new device list, since Equipos
 * finished when it opened this screen.
 */
public class LogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		((TextView) findViewById(R.id.logText)).setText(((MyApp) getApplicationContext()).readLog());
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Equipos.class));
		finish();
	}
}
