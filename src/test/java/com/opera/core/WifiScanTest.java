/*
 * Checks that one Wi-Fi scan reaches the engine as a single string and that no scan reaches it
 * after releaseWifi. Each result becomes its BSSID in upper case with colons turned to hyphens,
 * then its SSID, frequency and level, and each of these four fields is followed by '|'. Two
 * results therefore give eight fields and eight separators in one wifi call.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.opera.core.location.EventSink;
import com.opera.stubs.Engine;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    /**
     * Builds a scan result with only the four fields that go into the joined string.
     */
    private static ScanResult result(String bssid, String ssid, int frequency, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = ssid;
        r.frequency = frequency;
        r.level = level;
        return r;
    }

    @Test
    public void scanReachesTheEngineAsOneJoinedString() {
        Activity activity = Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup().get();
        WifiManager manager = activity.getSystemService(WifiManager.class);
        shadowOf(manager).setScanResults(Arrays.asList(result("aa:bb:cc:dd:ee:0f", "home", 2412, -60),
                result("01:02:03:04:05:06", "cafe", 5180, -71)));
        // Clears the calls recorded while the activity started, so only the scan's own call is
        // counted.
        Engine.clear();

        EventSink.startWifiScanning();
        EventSink.startWifiScan();
        // The scan result is delivered through the main looper, so it has to be idled before the
        // recorded calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(
                "EventSink.wifi(AA-BB-CC-DD-EE-0F|home|2412|-60|01-02-03-04-05-06|cafe|5180|-71|)"),
                Engine.callsTo("EventSink.wifi"));

        // After releaseWifi, a further scan request must not add a second wifi call, so the count
        // stays at 1.
        EventSink.releaseWifi();
        EventSink.startWifiScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.callsTo("EventSink.wifi").size());
    }
}
