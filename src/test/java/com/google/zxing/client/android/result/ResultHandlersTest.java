/*
 * Checks ZXing's result handlers under Robolectric. Each test parses a scanned text with
 * ResultParser, builds the matching handler on a plain activity, and asserts its title, its
 * display text, its button count and the intent each button starts. click presses a button and
 * then takes the next started activity from the activity's shadow, so each press is read right
 * after it. The Wi-Fi test is the one exception: it hosts its handler on a CaptureActivity and
 * checks the toast and the WifiManager shadow instead of an intent.
 */
package com.google.zxing.client.android.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlersTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /**
   * A QR_CODE result with no raw bytes and no result points; only its text matters to the parser
   * and the handlers.
   */
  private static Result raw(String text) {
    return new Result(text, null, null, BarcodeFormat.QR_CODE);
  }

  /**
   * ResultParser picks the parsed type from the text itself, for example "tel:" or "sms:", and
   * that type decides which handler fits.
   */
  private static ParsedResult parse(String text) {
    return ResultParser.parseResult(raw(text));
  }

  /**
   * getNextStartedActivity consumes one intent per call, so reading it right after each click
   * pairs every button with its own intent.
   */
  private Intent click(ResultActionHandler handler, int button) {
    handler.handleButtonClick(button);
    return shadowOf(activity).getNextStartedActivity();
  }

  private String title(ResultActionHandler handler) {
    return activity.getString(handler.getTitleResId());
  }

  @Test
  public void smsShowsNumberSubjectBodyAndSendsSmsOrMms() {
    ResultActionHandler h = new SmsResultHandler(activity, parse("sms:5551234?subject=Hi&body=Hello"));
    assertEquals("Found SMS address", title(h));
    // The display text ends with the subject and then the body, each on its own line after the
    // number.
    assertTrue(h.getDisplayContents().toString().endsWith("\nHi\nHello"));
    assertEquals("Send MMS", activity.getString(h.getButtonResId(1)));
    Intent sms = click(h, 0);
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("smsto:5551234", sms.getDataString());
    assertEquals("Hello", sms.getStringExtra("sms_body"));
    // Button 1 sends the same message as MMS: the scheme becomes mmsto and the subject travels as
    // an extra.
    Intent mms = click(h, 1);
    assertEquals("mmsto:5551234", mms.getDataString());
    assertEquals("Hi", mms.getStringExtra("subject"));
  }

  @Test
  public void telDialsAndAddsContact() {
    ResultActionHandler h = new TelResultHandler(activity, parse("tel:+15551234567"));
    assertEquals("Found phone number", title(h));
    Intent dial = click(h, 0);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+15551234567", dial.getDataString());
    Intent contact = click(h, 1);
    assertEquals(Intent.ACTION_INSERT, contact.getAction());
    assertEquals("+15551234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
  }

  @Test
  public void textSearchesTheWebAndShares() {
    // TextResultHandler also takes the raw Result, so it is built from both raw() and parse() of
    // the same text.
    ResultActionHandler h = new TextResultHandler(activity, parse("hello world"), raw("hello world"));
    assertEquals("hello world", h.getDisplayContents());
    assertEquals(3, h.getButtonCount());
    Intent search = click(h, 0);
    assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
    assertEquals("hello world", search.getStringExtra(SearchManager.QUERY));
    // Button 1 is an email with no address (a bare mailto: with the text in EXTRA_TEXT); button 2
    // is an SMS whose body is the text.
    Intent mail = click(h, 1);
    assertEquals("mailto:", mail.getDataString());
    assertEquals("hello world", mail.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("hello world", click(h, 2).getStringExtra("sms_body"));
  }

  @Test
  public void uriOpensTheBrowser() {
    ResultActionHandler h = new UriResultHandler(activity, parse("http://www.example.com/a"));
    assertEquals("Found URL", title(h));
    assertEquals(4, h.getButtonCount());
    Intent view = click(h, 0);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://www.example.com/a", view.getDataString());
    // An otpauth URI gets 3 buttons instead of 4, so the button count depends on the URI's scheme.
    assertEquals(3, new UriResultHandler(activity, new URIParsedResult("otpauth://totp/a", null)).getButtonCount());
  }

  @Test
  public void wifiShowsNetworkAndConnects() {
    // The Wi-Fi handler gets a CaptureActivity as its host, unlike the other handlers, which run
    // on a plain activity.
    CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
    ResultActionHandler h = new WifiResultHandler(capture, parse("WIFI:S:home;T:WPA;P:secret;;"));
    assertEquals("Network name\nhome\nSecurity\nWPA", h.getDisplayContents());
    h.handleButtonClick(0);
    assertEquals("Connecting to the network…", ShadowToast.getTextOfLatestToast());
    WifiManager wifi = (WifiManager) capture.getSystemService(Context.WIFI_SERVICE);
    // The handler adds the network through WifiManager. The SSID and the key come back wrapped in
    // quotes, and the network enabled last must be the one just added.
    WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
    assertEquals("\"home\"", added.SSID);
    assertEquals("\"secret\"", added.preSharedKey);
    assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
  }
}
