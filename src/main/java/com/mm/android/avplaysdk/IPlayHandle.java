package com.mm.android.avplaysdk;

/**
 * Handle of an open player, as AVPlaySDK.openStream and openFile give it back; callers pass it to
 * the other AVPlaySDK calls.
 */
public interface IPlayHandle {
}
