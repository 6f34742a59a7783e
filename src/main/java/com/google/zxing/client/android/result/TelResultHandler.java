/*
 * Presents a telephone scan result as a formatted number and offers two actions: dial through the
 * tel URI, or add the number as a new contact. The display path reads the generic display result,
 * while the button path reads the TelParsedResult's URI and raw number.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.android.ResourceIds;

public final class TelResultHandler extends ResultActionHandler {

  private static final int[] buttonIds = {
      ResourceIds.button_dial,
      ResourceIds.button_add_contact,
  };

  public TelResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
  }

  @Override
  public int getButtonCount() {
    return buttonIds.length;
  }

  @Override
  public int getButtonResId(int index) {
    return buttonIds[index];
  }

  @Override
  public CharSequence getDisplayContents() {
    String contents = getParsedResult().getDisplayResult();
    // Carriage returns are removed first, so PhoneNumberUtils formats only the number text.
    contents = contents.replace("\r", "");
    return PhoneNumberUtils.formatNumber(contents);
  }

  @Override
  public int getTitleResId() {
    return ResourceIds.result_tel;
  }

  @Override
  public void handleButtonClick(int index) {
    TelParsedResult telResult = (TelParsedResult) getParsedResult();
    switch (index) {
      case 0:
        dialNumber(telResult.getTelURI());
        break;
      case 1:
        // The single number is wrapped in a one-element array because addContact takes an array of
        // numbers, with null for its second argument.
        addContact(new String[] { telResult.getNumber() }, null);
        break;
    }
  }
}
