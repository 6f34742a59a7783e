/*
 * On the dialog button, has MyApp delete the device, then relaunches Equipos and finishes the
 * current instance so the list is shown again.
 */
package com.jalvirix.pbseguridad;

import android.content.DialogInterface;
import android.content.Intent;

class RestartAfterDialogListener implements DialogInterface.OnClickListener {
    final Equipos owner;

    RestartAfterDialogListener(Equipos equipos) {
        this.owner = equipos;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        ((MyApp) owner.getApplicationContext()).deleteDevice();
        Intent intent = new Intent(owner, Equipos.class);
        owner.startActivity(intent);
        owner.finish();
    }
}
