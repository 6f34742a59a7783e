package com.google.zxing.client.android.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Locale;

/**
 * Adds a scanned Wi-Fi network to the device and connects to it.
 */
public final class WifiConfigurator {

  private static final String TAG = "WifiConfigurator";

  private WifiConfigurator() {
  }

  /**
   * networkType is the scanned code's T: field: "WEP", "WPA" or "nopass". Returns the new network's id, or -1 when it could not be added.
   */
  public static int configure(WifiManager wifiManager, String ssid, String password,
                              String networkType) {
    if (!wifiManager.isWifiEnabled()) {
      wifiManager.setWifiEnabled(true);
    }
    WifiConfiguration config = new WifiConfiguration();
    config.SSID = quoted(ssid);
    config.allowedKeyManagement.clear();
    if ("WEP".equalsIgnoreCase(networkType)) {
      config.wepKeys[0] = isHex(password) ? password : quoted(password);
      config.wepTxKeyIndex = 0;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    } else if (networkType != null && networkType.toUpperCase(Locale.ENGLISH).startsWith("WPA")) {
      config.preSharedKey = quoted(password);
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    } else {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }
    int networkId = wifiManager.addNetwork(config);
    if (networkId < 0) {
      Log.w(TAG, "could not add network " + ssid);
      return -1;
    }
    wifiManager.enableNetwork(networkId, true);
    return networkId;
  }

  private static String quoted(String s) {
    return s == null ? null : '"' + s + '"';
  }

  // A WEP key given as 10, 26 or 58 hex digits goes in unquoted.
  private static boolean isHex(String s) {
    if (s == null) {
      return false;
    }
    int n = s.length();
    return (n == 10 || n == 26 || n == 58) && s.matches("[0-9A-Fa-f]+");
  }
}
