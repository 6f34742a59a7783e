package com.jalvirix.pbseguridad;

import android.os.Handler;
import android.os.Message;

class ProgressDismissHandler extends Handler {
    final Equipos owner;

    ProgressDismissHandler(Equipos activity) {
        this.owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message, whatever its what value, dismisses the owner's progress dialog.
        owner.progressDialog.dismiss();
    }
}
