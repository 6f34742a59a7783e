/*
 * Applies a picked date to Viewer's year, month and day fields and to MyApp's last-update Date,
 * keeping that Date's time of day. It then shows the day, month and year in the date view,
 * separated by slashes, and restarts playback via startPlayback.
 */
package com.jalvirix.pbseguridad;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;

class ViewerDateSetListener implements DatePickerDialog.OnDateSetListener {
    final Viewer owner;

    ViewerDateSetListener(Viewer activity) {
        this.owner = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        owner.year = year;
        // The picker's month is zero-based, so January arrives as 0 and is stored as 1; setMonth
        // later takes one off again.
        owner.month = monthOfYear + 1;
        owner.day = dayOfMonth;
        MyApp app = (MyApp) owner.getApplicationContext();
        Date d = app.getLastUpdate();
        // Date.setYear counts from 1900, so a year Y is passed as Y minus 1900.
        d.setYear(owner.year - 1900);
        // Day 1 first, so a stored 31st does not roll a shorter month into the next.
        d.setDate(1);
        d.setMonth(owner.month - 1);
        d.setDate(owner.day);
        app.setLastUpdate(d);
        ((TextView) owner.findViewById(R.id.date)).setText(new StringBuilder().append(Viewer.padTwoDigits(owner.day)).append("/").append(Viewer.padTwoDigits(owner.month)).append("/").append(Viewer.padTwoDigits(owner.year)));
        owner.startPlayback();
    }
}
