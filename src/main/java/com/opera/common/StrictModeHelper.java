/*
 * Switches on strict mode and lets callers briefly lift the current thread's disk-read or
 * disk-write checks. enableStrictMode turns on every check. It logs each violation, shows a dialog
 * for thread violations and kills the process for VM violations. Both allow methods share one
 * saved policy, and passing false restores it.
 */
package com.opera.common;

import android.os.StrictMode;

public class StrictModeHelper {
    private static StrictMode.ThreadPolicy savedThreadPolicy;

    public static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDialog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().penaltyDeath().build());
    }

    public static void allowThreadDiskReads(boolean allow) {
        try {
            if (allow) {
                // A saved policy blocks any further relaxing. Allowing reads and then writes
                // leaves writes checked until a false call restores the original policy.
                if (savedThreadPolicy == null) {
                    savedThreadPolicy = StrictMode.allowThreadDiskReads();
                }
            } else if (savedThreadPolicy != null) {
                StrictMode.setThreadPolicy(savedThreadPolicy);
                savedThreadPolicy = null;
            }
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static void allowThreadDiskWrites(boolean allow) {
        try {
            if (allow) {
                if (savedThreadPolicy == null) {
                    savedThreadPolicy = StrictMode.allowThreadDiskWrites();
                }
            } else if (savedThreadPolicy != null) {
                StrictMode.setThreadPolicy(savedThreadPolicy);
                savedThreadPolicy = null;
            }
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
