/*
 * Shows a Wi-Fi network scan result as a labelled SSID and encryption type, and offers one button
 * that joins the network. The constructor keeps the CaptureActivity both as the base-class
 * activity and in its own field, because restartPreviewAfterDelay is reached through that concrete
 * type. On a click it shows a toast, passes the SSID, password and encryption type to
 * WifiConfigurator with the system WifiManager, and then restarts the scanner preview.
 */
package com.google.zxing.client.android.result;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ResourceIds;
import com.google.zxing.client.android.wifi.WifiConfigurator;

public final class WifiResultHandler extends ResultActionHandler {

  private final CaptureActivity captureActivity;

  public WifiResultHandler(CaptureActivity captureActivity, ParsedResult result) {
    super(captureActivity, result);
    this.captureActivity = captureActivity;
  }

  @Override
  public int getButtonCount() {
    return 1;
  }

  @Override
  public int getButtonResId(int index) {
    // There is only one button, so every index maps to the same resource.
    return ResourceIds.button_wifi;
  }

  @Override
  public CharSequence getDisplayContents() {
    WifiParsedResult wifiResult = (WifiParsedResult) getParsedResult();
    StringBuilder contents = new StringBuilder(50);
    String ssidLabel = captureActivity.getString(ResourceIds.wifi_ssid_label);
    // Each entry is its label, a newline and then the value; string concatenation turns a null
    // value into the text "null".
    ParsedResult.maybeAppend(ssidLabel + '\n' + wifiResult.getSsid(), contents);
    String typeLabel = captureActivity.getString(ResourceIds.wifi_type_label);
    ParsedResult.maybeAppend(typeLabel + '\n' + wifiResult.getNetworkEncryption(), contents);
    return contents.toString();
  }

  @Override
  public int getTitleResId() {
    return ResourceIds.result_wifi;
  }

  @Override
  public void handleButtonClick(int index) {
    WifiParsedResult wifiResult = (WifiParsedResult) getParsedResult();
    if (index == 0) {
      String ssid = wifiResult.getSsid();
      String password = wifiResult.getPassword();
      String networkTypeString = wifiResult.getNetworkEncryption();
      WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
      // The toast is shown before configuration starts, so the user gets feedback while
      // WifiConfigurator runs.
      Toast toast = Toast.makeText(getActivity(), ResourceIds.wifi_changing_network, Toast.LENGTH_LONG);
      toast.show();
      WifiConfigurator.configure(wifiManager, ssid, password, networkTypeString);
      // A zero delay restarts the preview at once, so scanning resumes right after the network
      // change is requested.
      captureActivity.restartPreviewAfterDelay(0L);
    }
  }

}
