/*
 * A runnable that captures the accuracy when it is built but reads its owner's key and sensorType
 * only when it runs. The engine therefore gets the listener's state as it is at that moment.
 */
package com.opera.core;

import android.hardware.Sensor;

/**
 * Hands a sensor's new accuracy to the engine under its listener's key, on the main thread. A
 * listener released meanwhile (key 0) reports nothing.
 */
final class AccuracyTask implements Runnable {
    final SensorListener owner;
    final Sensor sensor;
    final int accuracy;

    AccuracyTask(SensorListener owner, Sensor sensor, int accuracy) {
        this.owner = owner;
        this.sensor = sensor;
        this.accuracy = accuracy;
    }

    @Override
    public final void run() {
        if (owner.key != 0L) {
            accuracyChanged(owner.key, owner.sensorType, accuracy);
        }
    }

    public static native void accuracyChanged(long key, int sensorType, int accuracy);
}
