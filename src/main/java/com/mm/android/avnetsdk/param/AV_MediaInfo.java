package com.mm.android.avnetsdk.param;

/** Passed with raw media data; nothing is described per packet yet. */
public class AV_MediaInfo {
}
