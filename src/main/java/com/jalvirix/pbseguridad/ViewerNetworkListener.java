package com.jalvirix.pbseguridad;

/**
 * Playback's connection: a drop is ignored as live view's is.
 */
class ViewerNetworkListener extends ViewerNetworkStatusListener {

    ViewerNetworkListener(Viewer activity) {
        super(activity);
    }
}
