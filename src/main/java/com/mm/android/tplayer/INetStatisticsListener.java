package com.mm.android.tplayer;

/** Stream statistics listener held by GlobalTplayerData; no statistics are reported yet. */
public interface INetStatisticsListener {
}
