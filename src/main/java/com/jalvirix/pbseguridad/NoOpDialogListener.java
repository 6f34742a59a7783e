/*
 * A dialog button handler for Equipos that does nothing, so pressing the button only closes the
 * dialog.
 */
package com.jalvirix.pbseguridad;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final Equipos owner;

    NoOpDialogListener(Equipos equipos) {
        this.owner = equipos;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
