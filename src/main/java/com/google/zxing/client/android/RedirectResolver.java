package com.google.zxing.client.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

/**
 * Follows one HTTP redirect hop of a URI (URL shorteners and the like).
 */
public final class RedirectResolver {

  private static final int TIMEOUT_MS = 10000;

  private RedirectResolver() {
  }

  /**
   * Returns where the URI redirects to, or the same URI when it does not redirect or is no
   * HTTP(S) URI.
   */
  public static URI resolve(URI uri) throws IOException {
    String scheme = uri.getScheme();
    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
      return uri;
    }
    URLConnection opened = uri.toURL().openConnection();
    if (!(opened instanceof HttpURLConnection)) {
      return uri;
    }
    HttpURLConnection connection = (HttpURLConnection) opened;
    // Only one hop at a time: the caller decides how many to follow.
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    connection.setRequestMethod("HEAD");
    try {
      int code = connection.getResponseCode();
      String location = connection.getHeaderField("Location");
      if (code >= 300 && code < 400 && location != null) {
        return uri.resolve(location.trim());
      }
      return uri;
    } catch (IllegalArgumentException e) {
      throw new IOException("bad redirect location", e);
    } finally {
      connection.disconnect();
    }
  }
}
