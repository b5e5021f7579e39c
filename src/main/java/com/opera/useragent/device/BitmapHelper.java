/*
 * Static helpers for decoding a bitmap and reading its size and pixels, plus a tracking id lookup
 * through AppContext.
 */
package com.opera.useragent.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.opera.common.AppContext;

@SuppressWarnings("javadoc")
public class BitmapHelper {

    public static String getAnalyticsId() {
        return AppContext.getTrackingId("UA-00000000-0");
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static int getBitmapWidth(Bitmap bitmap) {
        return bitmap.getWidth();
    }

    public static int getBitmapHeight(Bitmap bitmap) {
        return bitmap.getHeight();
    }

    public static int[] getBitmapPixels(Bitmap bitmap) {
        // Pixels come back row by row with a stride equal to the width, so a 4 by 3 bitmap yields
        // 12 ints, with pixel (x, y) at index y*4+x.
        int pixels[] = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

}
