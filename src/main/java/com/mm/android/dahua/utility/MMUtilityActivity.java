/*
 * Bare activity that, on creation, only inflates the add-device layout from resources and adds no
 * behaviour of its own.
 */
package com.mm.android.dahua.utility;

import android.app.Activity;
import android.os.Bundle;

import com.jalvirix.pbseguridad.R;

public class MMUtilityActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
	}
}
