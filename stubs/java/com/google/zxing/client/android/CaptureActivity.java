/*
 * Stand-in for zxing's scanner app (its CaptureActivity), which can't be had here. It answers the
 * SCAN action (com.google.zxing.client.android.SCAN) like the scanner does: it decodes what the
 * camera sees with zxing core and returns RESULT_OK with the text in "SCAN_RESULT", or
 * RESULT_CANCELED when no code is found (the user gives up). The camera is a picture the caller
 * hands it beforehand through the static field `picture`.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

  /** What the camera sees; null is a camera that sees nothing. */
  public static volatile Bitmap picture;

  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  protected void onResume() {
    super.onResume();
    scan();
  }

  /** Looks at the camera again after delayMS, as after a result was shown. */
  public void restartPreviewAfterDelay(long delayMS) {
    handler.postDelayed(this::scan, delayMS);
  }

  private void scan() {
    Result result = decode(picture);
    if (result == null) {
      setResult(RESULT_CANCELED);
    } else {
      setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
    }
    finish();
  }

  private static Result decode(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    try {
      return new MultiFormatReader().decode(image);
    } catch (NotFoundException e) {
      return null;
    }
  }
}
