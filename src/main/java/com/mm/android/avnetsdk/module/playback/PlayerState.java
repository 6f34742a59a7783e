package com.mm.android.avnetsdk.module.playback;

/** State of a playback, file playback or talk session's player. */
public enum PlayerState {
	Stop, Playing, Pause
}
