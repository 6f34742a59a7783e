/*
 * Applies a picked date to Hikviewer's start fields and to MyApp's last-update Date, keeping that
 * Date's time of day. It then writes day, month and year into the date view, separated by slashes,
 * and restarts via switchToPlayback.
 */
package com.jalvirix.pbseguridad;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;

class HikDateSetListener implements DatePickerDialog.OnDateSetListener {
    final Hikviewer owner;

    HikDateSetListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        owner.startYear = year;
        // The picker's month is zero-based, so January arrives as 0 and is stored as 1; setMonth
        // later takes one off again.
        owner.startMonth = monthOfYear + 1;
        owner.startDay = dayOfMonth;
        MyApp app = (MyApp) owner.getApplicationContext();
        Date d = app.getLastUpdate();
        // Date.setYear counts from 1900, so a year Y is passed as Y minus 1900.
        d.setYear(owner.startYear - 1900);
        // Day 1 first, so a stored 31st does not roll a shorter month into the next.
        d.setDate(1);
        d.setMonth(owner.startMonth - 1);
        d.setDate(owner.startDay);
        app.setLastUpdate(d);
        ((TextView) owner.findViewById(R.id.date)).setText(new StringBuilder().append(Hikviewer.twoDigits(owner.startDay)).append("/").append(Hikviewer.twoDigits(owner.startMonth)).append("/").append(Hikviewer.twoDigits(owner.startYear)));
        owner.switchToPlayback();
    }
}
