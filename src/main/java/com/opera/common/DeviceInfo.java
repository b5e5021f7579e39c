/*
 * Exposes the build's manufacturer name and primary CPU ABI as static getters.
 */
package com.opera.common;

import android.os.Build;

public class DeviceInfo {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }
}
