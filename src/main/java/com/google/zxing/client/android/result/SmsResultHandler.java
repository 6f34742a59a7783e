/*
 * Turns an SMS scan result into a display string and two actions: send an SMS or send an MMS.
 * getDisplayContents formats each recipient number for the device and appends the numbers, subject
 * and body in that order through ParsedResult.maybeAppend. handleButtonClick maps a button
 * position to the base class's send helpers, using only the first recipient.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.android.ResourceIds;

public final class SmsResultHandler extends ResultActionHandler {

  /**
   * Order matters: position 0 is the SMS button and position 1 the MMS button, matching the cases
   * in handleButtonClick.
   */
  private static final int[] buttonIds = {
      ResourceIds.button_sms,
      ResourceIds.button_mms,
  };

  public SmsResultHandler(Activity activity, ParsedResult result) {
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
    SMSParsedResult smsResult = (SMSParsedResult) getParsedResult();
    StringBuilder contents = new StringBuilder(50);
    String[] rawNumbers = smsResult.getNumbers();
    // The formatted copies go into a new array, so the parsed result's own numbers are left as
    // they were for sending.
    String[] formattedNumbers = new String[rawNumbers.length];
    for (int i = 0; i < rawNumbers.length; i++) {
      formattedNumbers[i] = PhoneNumberUtils.formatNumber(rawNumbers[i]);
    }
    ParsedResult.maybeAppend(formattedNumbers, contents);
    ParsedResult.maybeAppend(smsResult.getSubject(), contents);
    ParsedResult.maybeAppend(smsResult.getBody(), contents);
    return contents.toString();
  }

  @Override
  public int getTitleResId() {
    return ResourceIds.result_sms;
  }

  @Override
  public void handleButtonClick(int index) {
    SMSParsedResult smsResult = (SMSParsedResult) getParsedResult();
    switch (index) {
      case 0:
        // Only the first number is used; an empty numbers array would throw an
        // ArrayIndexOutOfBoundsException here.
        sendSms(smsResult.getNumbers()[0], smsResult.getBody());
        break;
      case 1:
        sendMms(smsResult.getNumbers()[0], smsResult.getSubject(), smsResult.getBody());
        break;
    }
  }
}
