package com.mm.android.avnetsdk.param;

/** Marker for every handle the SDK returns (device, live view, playback, talk, ...). */
public interface AV_HANDLE {
}
