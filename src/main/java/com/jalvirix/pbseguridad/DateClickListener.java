/*
 * Forwards every click on a date view to the owning Hikviewer's onClickDate, passing the clicked
 * view unchanged.
 */
package com.jalvirix.pbseguridad;

import android.view.View;

class DateClickListener implements View.OnClickListener {
    final Hikviewer owner;

    DateClickListener(Hikviewer activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.onClickDate(view);
    }
}
