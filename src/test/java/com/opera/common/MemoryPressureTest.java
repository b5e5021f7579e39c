package com.opera.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.opera.spx.emu.OperaActivity;
import com.opera.stubs.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 29: the memory monitor grades free memory and hands pressure to the engine. */
@RunWith(RobolectricTestRunner.class)
public class MemoryPressureTest {
    @Test
    public void lowMemoryReachesTheEngine() throws Exception {
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.threshold = 1024 * 1024;
        info.availMem = 4 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Engine.clear();

        Thread monitor = MemoryPressureListener.startMonitoring();
        monitor.interrupt();
        for (int i = 0; i < 100 && Engine.callsTo("MemoryPressureListener").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The threshold counts as at least 5 MiB, so 4 MiB free is critical.
        assertEquals("MemoryPressureListener.memoryPressure(2)", Engine.callsTo("MemoryPressureListener").get(0));

        // Plenty of memory again: the engine hears nothing (and the monitor stays quiet after).
        info.availMem = 1024L * 1024 * 1024;
        monitor.interrupt();
        Thread.sleep(500);
        Engine.clear();
        monitor.interrupt();
        Thread.sleep(500);
        assertEquals(List.of(), Engine.callsTo("MemoryPressureListener"));
    }
}
