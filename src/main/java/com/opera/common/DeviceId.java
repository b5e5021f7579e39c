/*
 * Produces one name-based UUID per device from the first non-null source among these: the secure
 * ANDROID_ID, the Wi-Fi MAC address, the build fingerprint, or a built-in constant. getInstance
 * lazily creates the shared instance. computeDeviceUuid must run before getDeviceUuid, which
 * returns null until then.
 */
package com.opera.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceId {
    private static DeviceId instance;
    private UUID deviceUuid;

    public static DeviceId getInstance() {
        if (instance == null) {
            instance = new DeviceId();
        }
        return instance;
    }

    public final void computeDeviceUuid() {
        String deviceId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                deviceId = wifiManager.getConnectionInfo().getMacAddress();
            }
        }
        if (deviceId == null) {
            deviceId = Build.FINGERPRINT;
        }
        if (deviceId == null) {
            deviceId = "231a652e-ba47-488b-a6e4-f6c6543b08c8";
        }
        try {
            // nameUUIDFromBytes makes an MD5-based version 3 UUID, so the same identifier always
            // maps to the same UUID.
            this.deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    public final UUID getDeviceUuid() {
        return this.deviceUuid;
    }
}
