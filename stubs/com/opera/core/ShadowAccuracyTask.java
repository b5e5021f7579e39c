package com.opera.core;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native that receives a sensor's accuracy change. */
@Implements(AccuracyTask.class)
public class ShadowAccuracyTask {
    @Implementation
    protected static void accuracyChanged(long key, int sensorType, int accuracy) {
        Engine.call("AccuracyTask.accuracyChanged", key, sensorType, accuracy);
    }
}
