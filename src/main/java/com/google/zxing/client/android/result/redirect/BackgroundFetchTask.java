package com.google.zxing.client.android.result.redirect;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryManager;

/**
 * A network fetch that adds what it finds to a result's view. It runs on a worker thread; the view
 * is changed on the handler's (UI) thread.
 */
abstract class BackgroundFetchTask implements Runnable {

  private static final String TAG = "BackgroundFetchTask";

  private final TextView textView;
  private final Handler handler;

  // The history is not updated: this app keeps none.
  BackgroundFetchTask(TextView textView, Handler handler, HistoryManager historyManager) {
    this.textView = textView;
    this.handler = handler;
  }

  abstract void followRedirects() throws java.io.IOException, InterruptedException;

  @Override
  public final void run() {
    try {
      followRedirects();
    } catch (java.io.IOException e) {
      Log.w(TAG, "fetch failed: " + e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Shows the result's text, then the title (when given) and the new lines below it; the new part
   * links to linkURL.
   */
  final void updateResultView(String displayResult, String title, String[] newTexts,
                              String linkURL) {
    StringBuilder added = new StringBuilder();
    if (title != null) {
      added.append(title);
    }
    for (String text : newTexts) {
      if (added.length() > 0) {
        added.append('\n');
      }
      added.append(text);
    }
    final SpannableString content = new SpannableString(displayResult + "\n\n" + added);
    if (linkURL != null) {
      content.setSpan(new URLSpan(linkURL), content.length() - added.length(), content.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    handler.post(() -> {
      textView.setText(content);
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    });
  }
}
