package com.opera.core;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native that receives a sensor reading. */
@Implements(SensorEventTask.class)
public class ShadowSensorEventTask {
    @Implementation
    protected static void sensorChanged(long key, int sensorType, float[] values, int accuracy, long timestamp) {
        Engine.call("SensorEventTask.sensorChanged", key, sensorType, values, accuracy, timestamp);
    }
}
