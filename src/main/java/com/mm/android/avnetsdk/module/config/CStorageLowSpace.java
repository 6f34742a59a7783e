package com.mm.android.avnetsdk.module.config;

/** The "StorageLowSpace" event config: the same F6 table read and write as CStorageFailureConfig. */
public class CStorageLowSpace extends CStorageFailureConfig {
}
