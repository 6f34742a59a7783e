/*
 * Logs each click on the time view, then forwards the view to Hikviewer.onClickTime.
 */
package com.jalvirix.pbseguridad;

import android.util.Log;
import android.view.View;

class TimeClickListener implements View.OnClickListener {
    final Hikviewer owner;

    TimeClickListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("onClickTime", "correct click");
        owner.onClickTime(view);
    }
}
