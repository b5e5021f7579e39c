/*
 * Keeps one sensor listener per caller-supplied key in a static map. create looks up the default
 * sensor of the type and stores the listener. It then posts a RegisterSensorTask, so registration
 * happens later on the main handler's thread. Sensor and accuracy callbacks are not handled inline
 * but reposted to the main handler as tasks. unregisterAll and registerAll pause and resume every
 * stored listener without touching the map. release drops a key.
 */
package com.opera.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.opera.common.AppContext;

import java.util.HashMap;
import java.util.Iterator;

public final class SensorListener implements SensorEventListener
{

    Sensor sensor;
    int sensorType;
    /**
     * Set to 0 by release, which a RegisterSensorTask still queued checks before registering.
     */
    long key;
    /**
     * Keys are boxed Longs; create autoboxes its long, so its lookups match release's
     * Long.valueOf.
     */
    private static HashMap instances = new HashMap();
    /**
     * Resolved once when the class loads, from the activity current at that moment; if it is null,
     * create always returns false.
     */
    static SensorManager sensorManager = (SensorManager) AppContext.getActivity().getSystemService(Context.SENSOR_SERVICE);

    private SensorListener()
    {
    }

    /**
     * Returns true at once for a key already stored, ignoring sensorType; for example create(type,
     * 5) twice builds one listener. A new key returns false and stores nothing when there is no
     * sensor manager or no default sensor of that type.
     */
    public static boolean create(int sensorType, long key)
    {
        boolean hasListener;
        if( instances.get(key) == null )
        {
            hasListener = true;
            SensorListener listener = new SensorListener();
            listener.sensorType = sensorType;
            listener.key = key;
            if( sensorManager == null )
            {
                hasListener = false ;
            }
            else
            {
                listener.sensor = sensorManager.getDefaultSensor(listener.sensorType);
                if( listener.sensor == null )
                {
                    hasListener = false;
                } else
                {
                    // The listener serves both as the owner whose key is checked and as the
                    // registered event listener.
                    MainHandler.getInstance().post(new RegisterSensorTask(listener, listener));
                }
            }
            if( hasListener )
            {
                instances.put(key,listener);
            }
        } else
        {
            hasListener = true;
        }
        return hasListener;
    }

    public static boolean contains(long key)
    {
        return instances.containsKey(key);
    }

    /**
     * The map is kept, so registerAll can later re-register the same listeners.
     */
    public static void unregisterAll()
    {
        if(sensorManager != null)
        {
            java.util.Map.Entry entry;
            SensorListener sensorlistener;
            for(Iterator inst = instances.entrySet().iterator(); inst.hasNext(); )
            {
                entry = (java.util.Map.Entry)inst.next();
                sensorlistener = (SensorListener)entry.getValue();
                sensorManager.unregisterListener(sensorlistener);
            }
        }
    }

    public static void registerAll()
    {
        if( sensorManager != null)
        {
            java.util.Map.Entry entry;
            SensorListener sensorlistener;
            // The same rate RegisterSensorTask uses.
            for(Iterator iterator = instances.entrySet().iterator(); iterator.hasNext(); )
            {
                entry = (java.util.Map.Entry)iterator.next();
                sensorlistener = (SensorListener)entry.getValue();
                // Uses the stored sensor of each listener.
                sensorManager.registerListener(sensorlistener, sensorlistener.sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * The key is zeroed before unregistering so a pending RegisterSensorTask skips registration.
     * An unknown key changes nothing.
     */
    public static void release(long key)
    {
        SensorListener sensorlistener = ((SensorListener) instances.get(Long.valueOf(key)));
        if(sensorlistener != null)
        {
            sensorlistener.key = 0L;
            if(sensorManager != null)
            {
                sensorManager.unregisterListener(sensorlistener, sensorlistener.sensor);
            }
        }
        instances.remove(Long.valueOf(key));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // With no activity the listener stops itself instead of posting work.
        if(AppContext.getActivity() == null)
        {
            if( sensorManager != null )
            {
                sensorManager.unregisterListener(this);
            }
        } else
        {
            MainHandler.getInstance().post(new AccuracyTask(this, sensor, accuracy));
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent)
    {
        if(AppContext.getActivity() == null)
        {
            if(sensorManager != null)
            {
                sensorManager.unregisterListener(this);
            }
        } else
        {
            MainHandler.getInstance().post(new SensorEventTask(this, sensorevent));
            // Readings below medium accuracy (low or unreliable) also trigger an accuracy
            // notification, queued after the event task.
            if( sensorevent.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)
            {
                onAccuracyChanged(sensorevent.sensor, sensorevent.accuracy);
            }
        }
    }

}
