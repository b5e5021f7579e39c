/*
 * Grades available memory into three levels; the engine receives their ordinals 0 to 2.
 */
package com.opera.common;

/**
 * How short of memory the device is, graded against the system's low-memory threshold. The
 * engine receives the ordinal.
 */
public enum MemoryLevel {
    OPERA_NO_OOM, OPERA_OOM_LOW, OPERA_OOM_CRITICAL;

    /**
     * Below the threshold is critical, below twice the threshold is low, anything more is no
     * pressure.
     */
    public static MemoryLevel fromAvailableMemory(long avail, long threshold) {
        // With a threshold of 64 MB, 50 MB is critical, 100 MB is low because it is under 128 MB,
        // and 200 MB means no pressure.
        if (avail < threshold) {
            return OPERA_OOM_CRITICAL;
        }
        return avail < 2 * threshold ? OPERA_OOM_LOW : OPERA_NO_OOM;
    }
}
