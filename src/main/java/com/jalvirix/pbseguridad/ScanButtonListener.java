package com.jalvirix.pbseguridad;

import android.content.Intent;
import android.view.View;

class ScanButtonListener implements View.OnClickListener {
    final AddDevice owner;

    ScanButtonListener(AddDevice activity) {
        this.owner = activity;
    }

    /**
     * Asks the scanner for a code; AddDevice.onActivityResult takes it under request code 0.
     */
    @Override
    public void onClick(View v) {
        owner.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
    }
}
