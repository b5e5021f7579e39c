/*
 * Starts the activity twice and checks that only one memory monitor thread exists. The test then
 * feeds the shadow ActivityManager low and then ample free memory, interrupting the monitor each
 * time so it polls at once. Low memory must reach the engine stub as a pressure call, and ample
 * memory must produce none.
 */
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
import java.util.stream.Collectors;

/** The app's own memory monitor grades free memory and hands pressure to the engine. */
@RunWith(RobolectricTestRunner.class)
public class MemoryPressureTest {
    @Test
    public void lowMemoryReachesTheEngineFromTheMonitorTheAppStartsOnce() throws Exception {
        Robolectric.buildActivity(OperaActivity.class).setup();
        OperaActivity activity = Robolectric.buildActivity(OperaActivity.class).setup().get();
        // Finds the monitor among all live threads by its type; a count of one shows that the
        // second start did not add another monitor.
        List<Thread> monitors = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof MemoryMonitorThread).collect(Collectors.toList());
        assertEquals(1, monitors.size());
        Thread monitor = monitors.get(0);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.threshold = 1024 * 1024;
        info.availMem = 4 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Engine.clear();
        monitor.interrupt(); // it polls now instead of after its wait
        // Polls up to 100 times at 50 ms, about five seconds, because the monitor reports from its
        // own thread.
        for (int i = 0; i < 100 && Engine.callsTo("MemoryPressureListener").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The threshold counts as at least 5 MiB, so 4 MiB free is critical.
        assertEquals("MemoryPressureListener.memoryPressure(2)", Engine.callsTo("MemoryPressureListener").get(0));

        // Plenty of memory again: the engine hears nothing (and the monitor stays quiet after).
        info.availMem = 1024L * 1024 * 1024;
        monitor.interrupt();
        Thread.sleep(500);
        // The first interrupt lets the monitor see the recovered memory. The log is cleared only
        // after that, so the check below covers a further poll with plenty of memory.
        Engine.clear();
        monitor.interrupt();
        Thread.sleep(500);
        assertEquals(List.of(), Engine.callsTo("MemoryPressureListener"));
    }
}
