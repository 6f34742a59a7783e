/*
 * Copies string resource ids from the app's generated R class into public int constants with the
 * same names, so code in the zxing packages reads them from here, and only this class imports the
 * app's R.
 */
package com.google.zxing.client.android;

import com.jalvirix.pbseguridad.R;

/**
 * The app's string resources that the result handlers show, in one place so the handlers need not
 * know the app's R class.
 */
public final class ResourceIds {

  /**
   * Each name must match a string in the app's resources, or the R.string reference does not
   * compile. A new string therefore needs an entry there and a constant here.
   */
  public static final int button_sms = R.string.button_sms;
  public static final int button_mms = R.string.button_mms;
  public static final int button_dial = R.string.button_dial;
  public static final int button_add_contact = R.string.button_add_contact;
  public static final int button_web_search = R.string.button_web_search;
  public static final int button_share_by_email = R.string.button_share_by_email;
  public static final int button_share_by_sms = R.string.button_share_by_sms;
  public static final int button_custom_product_search = R.string.button_custom_product_search;
  public static final int button_open_browser = R.string.button_open_browser;
  public static final int button_search_book_contents = R.string.button_search_book_contents;
  public static final int button_wifi = R.string.button_wifi;
  public static final int result_sms = R.string.result_sms;
  public static final int result_tel = R.string.result_tel;
  public static final int result_text = R.string.result_text;
  public static final int result_uri = R.string.result_uri;
  public static final int result_wifi = R.string.result_wifi;
  public static final int wifi_ssid_label = R.string.wifi_ssid_label;
  public static final int wifi_type_label = R.string.wifi_type_label;
  public static final int wifi_changing_network = R.string.wifi_changing_network;
  public static final int msg_redirect = R.string.msg_redirect;

  /**
   * Never instantiated: only the constants are used.
   */
  private ResourceIds() {
  }
}
