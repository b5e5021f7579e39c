/*
 * A static cache of device and install values, filled by initialize and read by the getters. Until
 * initialize runs, the cached getters return null, while manufacturer, model and locale are read
 * live on each call. initialize is synchronized and clears each telephony and message field before
 * reading it again, so a repeat call refreshes them. The getters are not synchronized.
 */
package com.opera.spx.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and install facts sent by the ping, the ad request and the message poll. initialize reads
 * them from the context; a value the device does not give is null.
 */
public final class DeviceInfo {

    /**
     * Filled by initialize; null before it has run.
     */
    private static String apkId;
    private static String uniqueAppId;
    private static String deviceId;
    private static String subscriberPrefix;
    private static String cellId;
    private static String locationAreaCode;
    private static String msgUrl;

    private DeviceInfo() {
    }

    public static synchronized void initialize(Context context) {
        apkId = context.getPackageName();
        // A random id made on the first start and kept with the install.
        SharedPreferences prefs = context.getSharedPreferences("spx_device", Context.MODE_PRIVATE);
        // A null here means a first start. A new UUID is then committed at once, so every later
        // start reads the same id.
        uniqueAppId = prefs.getString("uid", null);
        if (uniqueAppId == null) {
            uniqueAppId = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uniqueAppId).commit();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These are cleared first, so values from an earlier call do not survive when telephony is
        // absent or a permission is missing.
        deviceId = null;
        subscriberPrefix = null;
        cellId = null;
        locationAreaCode = null;
        if (tm != null) {
            // The operator code (MCC and MNC) is the leading part of the subscriber id.
            subscriberPrefix = tm.getSimOperator();
            // These calls can throw SecurityException without the needed permission. The exception
            // is swallowed and the fields keep whatever was set before the throw.
            try {
                deviceId = tm.getDeviceId();
                // Only a GSM location carries a cell id and LAC; any other location type leaves
                // both null.
                if (tm.getCellLocation() instanceof GsmCellLocation) {
                    GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
                    // An unknown cid or lac, which GsmCellLocation reports as -1, is stored as the
                    // string "-1".
                    cellId = String.valueOf(cell.getCid());
                    locationAreaCode = String.valueOf(cell.getLac());
                }
            } catch (SecurityException e) {
            }
        }
        // A failed package lookup or missing meta-data leaves this null.
        msgUrl = null;
        try {
            // GET_META_DATA is required, or metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                msgUrl = info.metaData.getString("msgUrl");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static String getApkId() {
        return apkId;
    }

    public static String getUniqueAppId() {
        return uniqueAppId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getSubscriberPrefix() {
        return subscriberPrefix;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCellId() {
        return cellId;
    }

    public static String getLocationAreaCode() {
        return locationAreaCode;
    }

    public static String getLocale() {
        // Read at call time in Locale's toString form, for example en_US.
        return Locale.getDefault().toString();
    }

    /** The message server set by the manifest's msgUrl meta-data, or null. */
    public static String getMsgUrl() {
        return msgUrl;
    }
}
