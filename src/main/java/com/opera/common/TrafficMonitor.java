/*
 * Tracks bytes received and sent by the uid named media, and returns the change since the previous
 * read. The baselines are captured when the class loads, each read replaces its own baseline, and
 * resetBaseline refreshes both. Example: with a baseline of 1000 and a current count of 1500, the
 * delta is 500 and the new baseline is 1500.
 */
package com.opera.common;

import android.net.TrafficStats;

public class TrafficMonitor {
    private static long lastRxBytes = TrafficStats.getUidRxBytes(android.os.Process.getUidForName("media"));
    private static long lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.getUidForName("media"));

    public static long readRxDelta() {
        long currentBytes = TrafficStats.getUidRxBytes(android.os.Process.getUidForName("media"));
        long delta = currentBytes - lastRxBytes;
        lastRxBytes = currentBytes;
        return delta;
    }

    public static long readTxDelta() {
        long currentBytes = TrafficStats.getUidTxBytes(android.os.Process.getUidForName("media"));
        long delta = currentBytes - lastTxBytes;
        lastTxBytes = currentBytes;
        return delta;
    }

    public static void resetBaseline() {
        lastRxBytes = TrafficStats.getUidRxBytes(android.os.Process.getUidForName("media"));
        lastTxBytes = TrafficStats.getUidTxBytes(android.os.Process.getUidForName("media"));
    }
}
