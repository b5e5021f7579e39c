/*
 * A static check that answers false for a null activity without touching the package manager.
 * Otherwise the system feature flag decides.
 */
package com.opera.core;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera the app may use.
 */
public final class CameraSupport {
    private CameraSupport() {
    }

    public static boolean isSupported(Activity activity) {
        return activity != null
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
