/*
 * Offers actions for a plain-text scan result: web search, share by email, share by SMS, and a
 * custom product search opened on the encoded text. Every action receives the result's display
 * text.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.android.ResourceIds;

public final class TextResultHandler extends ResultActionHandler {

  private static final int[] buttonIds = {
      ResourceIds.button_web_search,
      ResourceIds.button_share_by_email,
      ResourceIds.button_share_by_sms,
      ResourceIds.button_custom_product_search,
  };

  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public int getButtonCount() {
    // Positions come straight from buttonIds, so a count of 3 instead of 4 leaves positions 0 to
    // 2; the entry dropped is the last one, custom product search.
    return isWebSearchAvailable() ? buttonIds.length : buttonIds.length - 1;
  }

  @Override
  public int getButtonResId(int index) {
    return buttonIds[index];
  }

  @Override
  public int getTitleResId() {
    return ResourceIds.result_text;
  }

  @Override
  public void handleButtonClick(int index) {
    String text = getParsedResult().getDisplayResult();
    switch (index) {
      case 0:
        webSearch(text);
        break;
      case 1:
        shareByEmail(text);
        break;
      case 2:
        shareBySms(text);
        break;
      case 3:
        // The text is passed through encodeUrl before it is opened as a URL.
        openUrl(encodeUrl(text));
        break;
    }
  }

}
