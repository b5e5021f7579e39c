/*
 * A snapshot of one SensorEvent, taken when the task is built and delivered when it runs. The key
 * and sensorType come from the owner at run time, while the reading comes from the copy.
 */
package com.opera.core;

import android.hardware.SensorEvent;

/**
 * Hands one sensor reading to the engine under its listener's key, on the main thread. A listener
 * released meanwhile (key 0) reports nothing.
 */
final class SensorEventTask implements Runnable {
    final SensorListener owner;
    private final float[] values;
    private final int accuracy;
    private final long timestamp;

    SensorEventTask(SensorListener owner, SensorEvent event) {
        this.owner = owner;
        // The system reuses the event object, so the reading is copied now.
        values = event.values.clone();
        // accuracy and timestamp are primitives, so plain assignment already keeps their values.
        accuracy = event.accuracy;
        timestamp = event.timestamp;
    }

    @Override
    public final void run() {
        if (owner.key != 0L) {
            sensorChanged(owner.key, owner.sensorType, values, accuracy, timestamp);
        }
    }

    public static native void sensorChanged(long key, int sensorType, float[] values, int accuracy, long timestamp);
}
