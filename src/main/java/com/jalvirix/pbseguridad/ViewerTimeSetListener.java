/*
 * Writes a picked hour and minute into Viewer's fields and into MyApp's last-update Date, leaving
 * that Date's day and seconds unchanged. It then shows the two values joined by a colon in the
 * time view and restarts playback via startPlayback.
 */
package com.jalvirix.pbseguridad;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

class ViewerTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final Viewer owner;

    ViewerTimeSetListener(Viewer activity) {
        this.owner = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        owner.hour = hour;
        owner.minute = minute;
        MyApp app = (MyApp) owner.getApplicationContext();
        Date d = app.getLastUpdate();
        d.setHours(owner.hour);
        d.setMinutes(owner.minute);
        app.setLastUpdate(d);
        ((TextView) owner.findViewById(R.id.time)).setText(new StringBuilder().append(Viewer.padTwoDigits(owner.hour)).append(":").append(Viewer.padTwoDigits(owner.minute)));
        owner.startPlayback();
    }
}
