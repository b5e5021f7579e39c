package com.opera.stubs;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The device's memory (stand-in): Robolectric's device reports no free memory unless a test sets
 * figures, so the app's memory monitor would always find it under pressure. This device has 1 GiB
 * free above a 64 MiB threshold; figures that a test sets replace these.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceMemory extends ShadowActivityManager {
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    @Override
    protected void getMemoryInfoU(ActivityManager.MemoryInfo info) {
        // Fixed figures, where Android reports the device's real memory.
        info.availMem = 1L << 30;
        info.threshold = 64L << 20;
        super.getMemoryInfoU(info);
    }
}
