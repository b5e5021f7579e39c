package com.opera.core;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers the owner's sensor at UI rate on the posting handler's thread. Does nothing when there
 * is no sensor manager, or when the owner was released (key 0) before the task ran.
 */
final class RegisterSensorTask implements Runnable
{


    final SensorListener owner;

    final SensorEventListener listener;

    RegisterSensorTask(SensorListener owner , SensorEventListener sensorEventListener)
    {
        this.owner = owner;
        listener = sensorEventListener;
    }

    @Override
    public final void run()
    {
        if( SensorListener.sensorManager != null && owner.key != 0L )
        {
            SensorListener.sensorManager.registerListener(listener, owner.sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
}
