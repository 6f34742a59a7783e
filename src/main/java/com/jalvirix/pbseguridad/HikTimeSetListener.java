/*
 * Writes a picked hour and minute into Hikviewer's start fields and into MyApp's last-update Date,
 * leaving that Date's day and seconds as they were. It then shows the two values joined by a colon
 * in the time view and restarts via switchToPlayback.
 */
package com.jalvirix.pbseguridad;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

class HikTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final Hikviewer owner;

    HikTimeSetListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        owner.startHour = hourOfDay;
        owner.startMinute = minute;
        MyApp app = (MyApp) owner.getApplicationContext();
        Date d = app.getLastUpdate();
        d.setHours(owner.startHour);
        d.setMinutes(owner.startMinute);
        app.setLastUpdate(d);
        ((TextView) owner.findViewById(R.id.time)).setText(new StringBuilder().append(Hikviewer.twoDigits(owner.startHour)).append(":").append(Hikviewer.twoDigits(owner.startMinute)));
        owner.switchToPlayback();
    }
}
