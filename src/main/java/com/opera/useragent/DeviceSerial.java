/*
 * A static passthrough to the deprecated Build.SERIAL field, with the warning suppressed on the
 * method.
 */
package com.opera.useragent;

import android.os.Build;

/**
 * The device's hardware serial, as the build reports it.
 */
public final class DeviceSerial {
    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }
}
