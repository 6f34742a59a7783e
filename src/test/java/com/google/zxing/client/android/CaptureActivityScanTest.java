package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityScanTest {

  @After
  public void noPicture() {
    CaptureActivity.picture = null;
  }

  private static ShadowActivity scan() {
    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(intent, 0).activityInfo.name);
    return shadowOf(Robolectric.buildActivity(CaptureActivity.class, intent).setup().get());
  }

  @Test
  public void scanActionDecodesTheQrPictureIntoScanResult() throws Exception {
    BitMatrix m = new QRCodeWriter().encode("dvr01", BarcodeFormat.QR_CODE, 200, 200);
    Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
      }
    }
    CaptureActivity.picture = picture;
    ShadowActivity found = scan();
    assertEquals(Activity.RESULT_OK, found.getResultCode());
    assertEquals("dvr01", found.getResultIntent().getStringExtra("SCAN_RESULT"));

    CaptureActivity.picture = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    assertEquals(Activity.RESULT_CANCELED, scan().getResultCode());
  }
}
