/*
 * Polls system memory forever on its own thread and reports every MemoryLevel except the one it
 * filters out to the owner's handler. It sleeps longer when more memory is free.
 */
package com.opera.common;

import android.app.ActivityManager;

final class MemoryMonitorThread extends Thread
{
    final MemoryPressureListener owner;

    MemoryMonitorThread(MemoryPressureListener listener) {
        owner = listener;
    }

    public final void run() {
        ActivityManager manager = (ActivityManager) AppContext.getActivity().getSystemService(
                android.content.Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        long pollDelayMillis = 10000;
        while (true) {
            try {
                // An interruption only cuts the current sleep short, and polling continues.
                Thread.sleep(pollDelayMillis);
            } catch (InterruptedException e) {
            }

            manager.getMemoryInfo(memInfo);
            long threshold = memInfo.threshold;

            // The system threshold is clamped to between 5 and 16 MiB before available memory is
            // graded.
            if (threshold < 5 * 1024 * 1024)
                threshold = 5 * 1024 * 1024;

            if (threshold > 16 * 1024 * 1024)
                threshold = 16 * 1024 * 1024;

            MemoryLevel level = MemoryLevel.fromAvailableMemory(memInfo.availMem, threshold);
            if (!MemoryLevel.OPERA_NO_OOM.equals(level)) {
                owner.handler.onMemoryPressure(level);
            }

            // Example: 50 MiB free with a 16 MiB threshold gives 50*800/16+200 = 2700 ms. Plenty
            // of free memory caps the delay at 6000 ms.
            pollDelayMillis = Math.min(memInfo.availMem * 800 / threshold + 200, 6000);
        }
    }
}
