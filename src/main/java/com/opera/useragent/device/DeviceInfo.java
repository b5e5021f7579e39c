/*
 * Static queries and actions for device and environment facts: display size and density, locale
 * and time zone, SIM operator codes, network availability, the stored user agent, device
 * identifiers, and a test of how a font draws characters. Each call reads fresh state from
 * AppContext.getContext() or a system service, and the class holds no fields, so nothing is cached
 * between calls. detectFontSupport stands alone: it allocates and recycles its own bitmaps on
 * every call.
 */
package com.opera.useragent.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.opera.common.AppContext;
import com.opera.common.DeviceId;
import com.opera.common.IdEncoder;
import com.opera.common.WindowFlagController;
import com.opera.useragent.DeviceSerial;

import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("javadoc") public class DeviceInfo {

    /**
     * Width in pixels from the default display's DisplayMetrics; getDisplayHeight reads
     * heightPixels the same way.
     */
    public static int getDisplayWidth() {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getDisplayHeight() {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getDisplayDensityDpi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppContext.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Density is a scale against a 160 dpi baseline, so multiplying by 160 gives dpi: a
        // density of 1.5 gives 240, and the cast truncates any fraction.
        return (int) (displayMetrics.density * 160.0F);
    }

    public static String getPlatformName() {
        return "Android";
    }

    public static String getDeviceId() {
        return IdEncoder.encode(DeviceSerial.getSerial());
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    public static String getStoredUserAgent() {
        // Reads the key that PrefsWriteThread and UserAgentWorker write; the result is an empty
        // string until one of them has committed.
        return AppContext.getContext().getPreferences(Context.MODE_PRIVATE).getString("ua_pref", "");
    }

    public static int getSimMobileCountryCode() {
        int result = 0;
        TelephonyManager telephonyManager = (TelephonyManager)AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Operator codes are read only when the SIM is ready; any other state leaves the result at
        // 0.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                // The SIM operator string is the mobile country code followed by the network code,
                // so the first three digits are the country code: "310260" gives 310.
                result = Integer.parseInt(simOperator.substring(0, 3));
            }
        }
        return result;
    }

    public static int getSimMobileNetworkCode() {
        int result = 0;
        TelephonyManager telephonyManager = (TelephonyManager)AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                // Everything after the first three digits is the network code: "310260" gives 260,
                // and for "21401" the leading zero drops, so the result is 1.
                result = Integer.parseInt(simOperator.substring(3));
            }
        }
        return result;
    }

    public static boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Devices without a radio of that type report no network info for it
        boolean gsm = mobileInfo != null && mobileInfo.isAvailable();
        boolean wifi = wifiInfo != null && wifiInfo.isAvailable();
        // Reports availability, not an established connection: the result is true when either the
        // mobile or the Wi-Fi network could be used.
        return gsm || wifi;
    }

    public static String getActiveNetworkInfo2() {
        ConnectivityManager connectivityManager = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo yields null when there is no default network, and that null is
        // passed on to describeNetwork unchanged.
        return AppContext.describeNetwork(connectivityManager.getActiveNetworkInfo());
    }

    public static native int a();

    public static void sendToBackground() {
        // With true, moveTaskToBack sends the whole task to the back even when this activity is
        // not the task's root.
        AppContext.getContext().moveTaskToBack(true);
    }

    public static void setEnabled(boolean enabled) {
        // Passes the flag straight through, whereas ScreenOrientationController.setFullscreen
        // passes its inverse to the same call.
        WindowFlagController.setKeyboardActive(enabled);
    }

    public static long[] getUuidBits() {
        long leastBits = DeviceId.getInstance().getDeviceUuid().getLeastSignificantBits();
        long mostBits = DeviceId.getInstance().getDeviceUuid().getMostSignificantBits();
        // The least significant half comes first, then the most significant half, each read
        // through a separate DeviceId.getInstance() call.
        return new long[] {leastBits, mostBits};
    }

    public static boolean isAppVisible() {
        return AppContext.isVisible();
    }

    public static void resetState() {
        AppContext.reset();
    }

    public static String buildBugReportUrl(String buildNum, String appVersion) {
        // The values are appended to the query string as given; a missing model becomes "unknown".
        return "http://bugs.example/?pl=Android"
                + "&version=" + appVersion
                + "&build=" + buildNum
                + "&mo=" + ( android.os.Build.MODEL != null ? android.os.Build.MODEL : "unknown" );
    }

    /**
     * Compares how the monospace font draws the first character of each test
     * text on its own and as part of the whole text.
     *
     * @return bit-flag, set where the inspected pixels differ.
     * 2nd bit - 0x05e0 (first char in HEBREW text).
     * 3rd bit - 0x0628 (first char in ARABIC text).
     * 4th bit - 0xfe91 (first Glyph char in ARABIC text).
     */
    public static int detectFontSupport() {
            // Both bitmaps are 10 px wide and 16 px tall to match the 16 px text size; pairLength
            // halves the glyph width, and its square, 4, is the minimum inspection width.
            final int imageWidth = 10;
            final int pairLength = 2;
            final int rectHeight = 16;

            int bitFlag = 0;

            final Bitmap unshapedBitmap = Bitmap.createBitmap(imageWidth, rectHeight, Bitmap.Config.ARGB_8888);
            final Bitmap subTextBitmap = Bitmap.createBitmap(imageWidth, rectHeight, Bitmap.Config.ARGB_8888);

            final Typeface monoSpaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            final TextPaint textPaint = new TextPaint();
            textPaint.setTypeface(monoSpaceTypeface);
            textPaint.setTextSize(16);
            final Rect textRect = new Rect();
            final Canvas canvas = new Canvas();

            final String testChars[] = {
                /* Char: 05E0               */ "\u05e0\u05e1\u05e2",
                /* Char: 0628               */ "\u0628\u062a\u062b",
                /* Initial form char: FE91  */ "\uFE91\uFEF4\uFEE6",
            };
            for (int i = 0; i < testChars.length; i++) {
                // The bounds of the whole string are used for both drawings, so the first
                // character lands in the same place in each bitmap whether it is drawn alone or
                // with its neighbours.
                textPaint.getTextBounds(testChars[i], 0, testChars[i].length(), textRect);
                // Draw WHOLE test-Text to Bitmap
                canvas.setBitmap(unshapedBitmap);
                // Clearing with SRC mode replaces every pixel with transparent, which wipes the
                // glyphs left by the previous test string.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                // Offsetting by the negative bounds moves the text's top-left corner to the bitmap
                // origin.
                canvas.drawText(testChars[i], -textRect.left, -textRect.top, textPaint);
                // Draw JUST FIRST-CHAR of test-Text to Bitmap
                canvas.setBitmap(subTextBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                // Only the first character is drawn here, at the same origin, so any pixel
                // difference comes from the neighbouring characters changing how that character is
                // drawn.
                canvas.drawText(testChars[i], 0, 1, -textRect.left, -textRect.top, textPaint);

                // Inspect half the width of the first character,
                // at most 10 px to stay inside the bitmap
                // and at least 4 px
                final int inspectionWidth = Math.max(Math.min(Math.round(textPaint.measureText(testChars[i], 0, 1)) / pairLength, imageWidth), pairLength * pairLength);
                // Rows stop at the text height or at the 16 px bitmap height, whichever is
                // smaller.
                final int inspectionHeight = Math.min(textRect.height(), rectHeight);

                // Compare Bitmap-Pixels on the given ranges
                boolean equal = true;
                // The outer loop tests the flag so that it ends at the first mismatching pixel,
                // because the inner break only leaves the current column.
                for (int x = 0; equal && x < inspectionWidth; x++) {
                    for (int y = 0; y < inspectionHeight; y++) {
                        if (unshapedBitmap.getPixel(x, y) != subTextBitmap.getPixel(x, y)) {
                            equal = false;
                            break;
                        }
                    }
                }
                if (!equal) {
                    // Test i sets bit i+1, giving 2, 4 and 8 for the three strings; bit 0 is never
                    // set, so a result of 14 means all three differed.
                    bitFlag |= 1 << (i + 1);
                }
            }

            // Recycle bitmap to avoid memory-leak
            unshapedBitmap.recycle();
            subTextBitmap.recycle();

            return bitFlag;
    }

}
