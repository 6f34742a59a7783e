/*
 * Handles URI scan results with four actions on the raw URI: open it, share it by email or SMS, or
 * search book contents. getButtonCount drops the last action when UrlValidator rejects the URI.
 * isOtpAuth reports whether the lower-cased URI starts with any entry in prefixes.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.android.ResourceIds;
import com.google.zxing.client.android.UrlValidator;

import java.util.Locale;

public final class UriResultHandler extends ResultActionHandler {

  /**
   * Entries are compared with the lower-cased URI, so they must be written in lower case to match.
   */
  private static final String[] prefixes = {
      "otpauth:",
  };

  private static final int[] buttonIds = {
      ResourceIds.button_open_browser,
      ResourceIds.button_share_by_email,
      ResourceIds.button_share_by_sms,
      ResourceIds.button_search_book_contents,
  };

  public UriResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public int getButtonCount() {
    String uri = ((URIParsedResult) getParsedResult()).getURI();
    // An invalid URI gives a count of 3, which keeps positions 0 to 2 and drops the book contents
    // search at position 3.
    return UrlValidator.isValid(uri) ? buttonIds.length : buttonIds.length - 1;
  }

  @Override
  public int getButtonResId(int index) {
    return buttonIds[index];
  }

  @Override
  public int getTitleResId() {
    return ResourceIds.result_uri;
  }

  @Override
  public void handleButtonClick(int index) {
    String uri = ((URIParsedResult) getParsedResult()).getURI();

    switch (index) {
      case 0:
        openUrl(uri);
        break;
      case 1:
        shareByEmail(uri);
        break;
      case 2:
        shareBySms(uri);
        break;
      case 3:
        searchBookContents(uri);
        break;
    }
  }

  @Override
  public boolean isOtpAuth() {
    // Locale.ENGLISH keeps lower-casing independent of the device locale, so "OTPAUTH:..." becomes
    // "otpauth:..." and matches even under a Turkish locale.
    String uri = ((URIParsedResult) getParsedResult()).getURI().toLowerCase(Locale.ENGLISH);
    for (String prefix : prefixes) {
      if (uri.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }
}
