/*
 * Tests of DeviceInfo and AppBridge.reportDeviceInfo() inside a started emu OperaActivity. Engine
 * is cleared before each start, so callsTo sees only the calls recorded from then on. The first
 * test waits for the user-agent preferences that the start writes, then checks the device facts
 * put to the engine and the device id. The second sets the SIM operator and state through
 * Robolectric's TelephonyManager shadow and checks how DeviceInfo splits the operator.
 */
package com.opera.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.opera.common.AppContext;
import com.opera.core.location.AppBridge;
import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;
import com.opera.useragent.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device facts the engine asks the running app for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private OperaActivity activity;

    @Before
    public void start() {
        Engine.clear();
        activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
    }

    @Test
    public void startWritesUserAgentPrefsAndEngineGetsDeviceFacts() throws Exception {
        SharedPreferences prefs = activity.getPreferences(0);
        // The loop polls for at most 100 × 50 ms = 5 s and never fails by itself: on a timeout,
        // the asserts below report the missing value.
        for (int i = 0; i < 100 && prefs.getString("ua_pref", "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(AppContext.getUserAgentString(), prefs.getString("ua_pref", null));
        // id_pref must hold the Build.FINGERPRINT seen at start.
        assertEquals(Build.FINGERPRINT, prefs.getString("id_pref", null));
        assertEquals(AppContext.getUserAgentString(), DeviceInfo.getStoredUserAgent());

        AppBridge.reportDeviceInfo();
        // Exactly five put calls on table 1 are expected, whatever the value type.
        assertEquals(5, Engine.callsTo("SurfaceRendererBase.put(1, ").size());
        // The call's last argument, TotalMemory, must be a positive whole number with no leading
        // zero.
        assertTrue(Engine.callsTo("SurfaceRendererBase.put(1, TotalMemory, ").get(0).matches(".*, [1-9][0-9]*\\)"));
        // The id must be 32 lowercase hex digits, and the next line checks that it is the same on
        // every call.
        assertTrue(DeviceInfo.getDeviceId().matches("[0-9a-f]{32}"));
        assertEquals(DeviceInfo.getDeviceId(), DeviceInfo.getDeviceId());
    }

    @Test
    public void simOperatorSplitsIntoCountryAndNetworkCodes() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator 23415 splits into the three-digit country code 234 and the network code 15.
        shadowOf(telephony).setSimOperator("23415");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(234, DeviceInfo.getSimMobileCountryCode());
        assertEquals(15, DeviceInfo.getSimMobileNetworkCode());

        // Once the SIM is absent, the country code reads 0 even though the operator string is
        // still set.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, DeviceInfo.getSimMobileCountryCode());
    }
}
