/*
 * Reports whether the device declares the multitouch touchscreen feature, checked through the
 * activity's application package manager.
 */
package com.opera.common;

import android.app.Activity;
import android.content.pm.PackageManager;

public class MultiTouchChecker {
    public static boolean hasMultiTouch(Activity activity) {
        return activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }
}
