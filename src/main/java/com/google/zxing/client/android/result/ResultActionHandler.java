package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The base of the handlers for a scanned code: its title, its text and its buttons, each of which
 * starts the Android intent that acts on the code.
 */
public abstract class ResultActionHandler {

  private static final String TAG = "ResultActionHandler";

  private static final String[] PHONE_KEYS = {
      ContactsContract.Intents.Insert.PHONE,
      ContactsContract.Intents.Insert.SECONDARY_PHONE,
      ContactsContract.Intents.Insert.TERTIARY_PHONE,
  };

  private final Activity activity;
  private final ParsedResult result;

  ResultActionHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  // The raw result (format, points) is needed by none of the actions here.
  ResultActionHandler(Activity activity, ParsedResult result, Result rawResult) {
    this(activity, result);
  }

  public abstract int getButtonCount();

  public abstract int getButtonResId(int index);

  public abstract int getTitleResId();

  public abstract void handleButtonClick(int index);

  /** The text shown for the code. */
  public CharSequence getDisplayContents() {
    return result.getDisplayResult();
  }

  /** True for one-time-password codes, which must not be opened like other URIs. */
  public boolean isOtpAuth() {
    return false;
  }

  public final ParsedResult getParsedResult() {
    return result;
  }

  final Activity getActivity() {
    return activity;
  }

  /** True when some installed app answers a web search. */
  final boolean isWebSearchAvailable() {
    return activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_WEB_SEARCH), 0) != null;
  }

  final void sendSms(String number, String body) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
    putExtra(intent, "sms_body", body);
    launchIntent(intent);
  }

  final void sendMms(String number, String subject, String body) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:" + number));
    putExtra(intent, "subject", subject);
    putExtra(intent, "sms_body", body);
    launchIntent(intent);
  }

  final void dialNumber(String telUri) {
    launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
  }

  /** Opens the new-contact form with up to three numbers and, when given, the name. */
  final void addContact(String[] numbers, String name) {
    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    putExtra(intent, ContactsContract.Intents.Insert.NAME, name);
    int count = numbers == null ? 0 : Math.min(numbers.length, PHONE_KEYS.length);
    for (int i = 0; i < count; i++) {
      putExtra(intent, PHONE_KEYS[i], numbers[i]);
    }
    launchIntent(intent);
  }

  final void webSearch(String query) {
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra(SearchManager.QUERY, query);
    launchIntent(intent);
  }

  final void shareByEmail(String contents) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    putExtra(intent, Intent.EXTRA_SUBJECT, contents);
    putExtra(intent, Intent.EXTRA_TEXT, contents);
    launchIntent(intent);
  }

  final void shareBySms(String contents) {
    sendSms("", contents);
  }

  final void openUrl(String url) {
    launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** The text URL-encoded as UTF-8. */
  final String encodeUrl(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Asks zxing's book-search screen to search inside the book or page the code names. */
  final void searchBookContents(String isbnOrUrl) {
    Intent intent = new Intent("com.google.zxing.client.android.SEARCH_BOOK_CONTENTS");
    intent.putExtra("ISBN", isbnOrUrl);
    launchIntent(intent);
  }

  private static void putExtra(Intent intent, String key, String value) {
    if (value != null && !value.isEmpty()) {
      intent.putExtra(key, value);
    }
  }

  private void launchIntent(Intent intent) {
    // Keeps the started app out of this task, so returning to the app shows the scanner again.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "nothing handles " + intent);
    }
  }
}
