/*
 * Starts the memory monitor thread and passes the levels it reports to the engine, as ordinals,
 * through the native memoryPressure.
 */
package com.opera.common;

/**
 * Watches free memory on a MemoryMonitorThread and hands each level under pressure to the engine.
 * The app starts it once, when it starts.
 */
public final class MemoryPressureListener {
    final Handler handler = new Handler();

    /** Starts the monitor thread, which polls for as long as the process lives. */
    public static Thread startMonitoring() {
        Thread thread = new MemoryMonitorThread(new MemoryPressureListener());
        // As a daemon thread, the monitor never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * This nested Handler is a plain class, not Android's Handler, so memoryPressure runs on the
     * thread that calls onMemoryPressure.
     */
    static final class Handler {
        void onMemoryPressure(MemoryLevel level) {
            memoryPressure(level.ordinal());
        }
    }

    public static native void memoryPressure(int level);
}
