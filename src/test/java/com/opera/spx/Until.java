/*
 * Tests call met() after starting background work. Each round idles the main looper, then sleeps
 * 20 ms, and the 1000-round cap gives the 20 s limit.
 */
package com.opera.spx;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition that background work makes true holds (at most 20 s). */
public final class Until {
    private Until() {
    }

    public static void met(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("condition not met in 20 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A final idle runs tasks posted after the condition was last checked.
        ShadowLooper.idleMainLooper();
    }
}
