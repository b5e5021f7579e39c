package com.opera.common;

import android.app.Activity;

public class MultiTouchChecker {
    public static boolean hasMultiTouch(Activity activity) {
        // True for any multitouch screen, including basic two-point ones.
        return activity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    }
}
