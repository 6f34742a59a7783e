package com.mm.android.dhproxy.client;

/**
 * Handed to the native QueryRate for a port's traffic figures. No Java code reads them, so it
 * declares none.
 */
public class DHProxyRateParam {
}
