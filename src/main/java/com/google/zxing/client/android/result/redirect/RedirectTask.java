/*
 * Follows redirects for a scanned URI as a background fetch and publishes each new hop to the
 * result view. followRedirects parses the URI and asks RedirectResolver for its target. It repeats
 * this up to five times and stops early once a URI resolves to itself.
 */
package com.google.zxing.client.android.result.redirect;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.android.RedirectResolver;
import com.google.zxing.client.android.ResourceIds;
import com.google.zxing.client.android.history.HistoryManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class RedirectTask extends BackgroundFetchTask {

  private final String redirectMessage;
  private final URIParsedResult parsedResult;

  RedirectTask(TextView textView,
               URIParsedResult parsedResult,
               Handler handler,
               HistoryManager historyManager,
               Context context) {
    super(textView, handler, historyManager);
    // The message is read from resources once, in the constructor, so followRedirects needs no
    // Context.
    redirectMessage = context.getString(ResourceIds.msg_redirect);
    this.parsedResult = parsedResult;
  }

  @Override
  void followRedirects() throws IOException, InterruptedException {
    URI uri;
    try {
      uri = new URI(parsedResult.getURI());
    } catch (URISyntaxException use) {
      // An unparsable URI ends the task quietly, with no update to the view.
      return;
    }
    URI nextURI = RedirectResolver.resolve(uri);

    // The chain is capped at five hops, so a loop between distinct URIs still ends: for A to B to
    // A, the view is updated five times, alternating B and A, and then the loop exits.
    for (int i = 0; i < 5; i++) {
      if (uri.equals(nextURI)) {
        return;
      }
      // The display text stays the original result; only the extra line and the link change to
      // show the latest target.
      updateResultView(parsedResult.getDisplayResult(),
          null,
          new String[] {redirectMessage + " : " + nextURI},
          nextURI.toString());
      uri = nextURI;
      nextURI = RedirectResolver.resolve(uri);
    }
  }
}
