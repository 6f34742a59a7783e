package com.google.zxing.client.android;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tells whether a scanned text is a URL that a browser can open.
 */
public final class UrlValidator {

  private UrlValidator() {
  }

  /** A URL of a scheme Java knows (http, https, ftp, ...) that names a host. */
  public static boolean isValid(String text) {
    if (text == null) {
      return false;
    }
    try {
      return new URL(text).getHost().length() > 0;
    } catch (MalformedURLException e) {
      return false;
    }
  }
}
