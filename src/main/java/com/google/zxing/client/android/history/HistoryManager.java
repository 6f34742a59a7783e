package com.google.zxing.client.android.history;

/**
 * The scan history that fetch tasks are handed. This app keeps no history of its scans, so it
 * holds nothing.
 */
public final class HistoryManager {
}
