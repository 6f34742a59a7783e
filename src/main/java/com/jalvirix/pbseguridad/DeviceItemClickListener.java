/*
 * When a row in the Equipos list is tapped, takes the adapter's string at that position as the
 * device key and has MyApp select it. It then makes Equipos reload its device list so the choice
 * shows.
 */
package com.jalvirix.pbseguridad;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final Equipos owner;

    DeviceItemClickListener(Equipos activity) {
        this.owner = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyApp app = (MyApp) owner.getApplicationContext();
        Log.d((String) owner.adapter.getItem(position), "selected item");
        app.selectDevice((String) owner.adapter.getItem(position));
        owner.loadDevices();
    }
}
