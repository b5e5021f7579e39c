/*
 * Detects the platform API level once and caches it in static fields together with the device
 * manufacturer and CPU ABI. initialize tries the reflected SDK_INT field first, then the SDK
 * string, and falls back to 3. isAtLeast runs initialize lazily while the level is still 0.
 */
package com.opera.common;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public final class AndroidVersion
{
    public static int sdkVersion;
    public static String manufacturer;
    public static String cpuAbi;

    static {
        // Zero marks the level as not yet detected, and isAtLeast uses it to decide whether to
        // call initialize.
        sdkVersion = 0;
        manufacturer = "Unknown Manufacturer (API 3)";
        cpuAbi = "armeabi";
    }

    private static boolean trySdkString() {
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException ex) {
            // When the string is not a plain integer, the first run of digits is used, so a value
            // such as "7beta" yields 7.
            Matcher versionMatcher = Pattern.compile("(\\d+)").matcher(Build.VERSION.SDK);
            if (versionMatcher.find()) {
                try {
                    sdkVersion = Integer.parseInt(versionMatcher.group(1));
                } catch (NumberFormatException ex2) {
                    return sdkVersion > 0;
                }
            }
        }
        return sdkVersion > 0;
    }

    private static boolean readSdkIntField() {
        try {
            // Any failure while looking up or reading the field leaves the level unchanged, which
            // lets the string fallback take over.
            Class sdkVersionClass = Class.forName(android.os.Build.VERSION.class.getName());
            Field sdkIntField = sdkVersionClass.getDeclaredField("SDK_INT");
            sdkVersion = sdkIntField.getInt(null);
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchFieldException ex) {
        } catch (NullPointerException ex) {
        } catch (IllegalArgumentException ex) {
        } catch (IllegalAccessException ex) {
        }
        return sdkVersion > 0;
    }

    public static void initialize() {
        if (!readSdkIntField()) {
            if (!trySdkString()) {
                // After this step the level is positive. That matters because the isAtLeast call
                // below re-enters initialize only while the level is 0.
                sdkVersion = 3;
            }
        }

        if (isAtLeast(4)) {
            manufacturer = DeviceInfo.getManufacturer();
            cpuAbi = DeviceInfo.getCpuAbi();
        }
    }

    public static boolean isAtLeast(int version) {
        if (sdkVersion == 0)
            initialize();

        if (sdkVersion == 0)
            throw new RuntimeException("Using uninitialized ANDROID_SDK_VERSION!");

        return sdkVersion >= version;
    }
}
