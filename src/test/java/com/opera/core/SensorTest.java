/*
 * Checks SensorListener's registry, keyed by the engine's ids, against a shadow SensorManager that
 * holds only an accelerometer. Registration is posted to the main looper, so each step idles it.
 * Readings, an accuracy change, unregisterAll, registerAll and release are then traced through the
 * calls the engine stub records.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.opera.stubs.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * Builds an accelerometer event with the given x, fixed y 2, z 3 and timestamp 7, then idles
     * so the posted work reaches the engine.
     */
    private void send(float x, int accuracy) {
        shadowOf(SensorListener.sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 2f, 3f}).setAccuracy(accuracy)
                .setTimestamp(7).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsReachTheEngineByKeyUntilReleased() {
        Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup();
        // The manager exists once the activity has started, and adding the sensor lets create
        // succeed for its type.
        shadowOf(SensorListener.sensorManager).addSensor(accelerometer);
        Engine.clear();

        // No pressure sensor was added, so create fails and key 9 is not kept.
        assertFalse(SensorListener.create(Sensor.TYPE_PRESSURE, 9L));
        assertTrue(SensorListener.create(Sensor.TYPE_ACCELEROMETER, 42L));
        shadowOf(Looper.getMainLooper()).idle();
        send(1f, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        send(5f, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        SensorListener.unregisterAll();
        // Sent while unregistered: the expected list has no reading with x 6, and none with x 8
        // after the release.
        send(6f, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        SensorListener.registerAll();
        send(7f, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        SensorListener.release(42L);
        send(8f, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);

        // Accuracy 3 is high and 1 is low. The drop to low adds one accuracy call after the
        // reading that carried it.
        assertEquals(Arrays.asList("SensorEventTask.sensorChanged(42, 1, [1.0, 2.0, 3.0], 3, 7)",
                "SensorEventTask.sensorChanged(42, 1, [5.0, 2.0, 3.0], 1, 7)",
                "AccuracyTask.accuracyChanged(42, 1, 1)",
                "SensorEventTask.sensorChanged(42, 1, [7.0, 2.0, 3.0], 3, 7)"), Engine.calls);
        assertFalse(SensorListener.contains(42L) || SensorListener.contains(9L));

        // Released before its registration ran: it is never registered.
        assertTrue(SensorListener.create(Sensor.TYPE_ACCELEROMETER, 43L));
        SensorListener.release(43L);
        // Idling after the release runs the registration that create posted; the empty listener
        // list shows it did not register.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(SensorListener.sensorManager).getListeners().isEmpty());
    }
}
