/*
 * Opens the Viewer screen, finishes Equipos, and afterwards posts an empty message with code 0 to
 * Equipos.handler.
 */
package com.jalvirix.pbseguridad;

import android.content.Intent;

class OpenViewerTask implements Runnable {
    final Equipos owner;

    OpenViewerTask(Equipos activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner, Viewer.class);
        owner.startActivity(intent);
        owner.finish();
        owner.handler.sendEmptyMessage(0);
    }
}
