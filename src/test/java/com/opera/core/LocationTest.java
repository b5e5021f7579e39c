/*
 * Starts the activity with location permissions, turns geolocation on through EventSink and feeds
 * two GPS fixes through the shadow LocationManager. Each fix must reach the engine stub as one
 * location call, with its flags and values in a fixed order. After releaseGeoLocation, a further
 * fix must not be reported.
 */
package com.opera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.core.location.EventSink;
import com.opera.stubs.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(com.opera.spx.emu.OperaActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Engine.clear();
    }

    /**
     * Builds a GPS fix with a fixed altitude of 120 and no bearing. The elapsed time is the
     * millisecond time scaled to nanoseconds, so 100000 ms becomes 100000000000 ns.
     */
    private static Location fix(double lat, double lon, float speed, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(120);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    private void deliver(LocationManager manager, Location l) {
        // Sets the clock to the fix's own time before delivering it, so wall time and fix time
        // agree; idling then runs the listener.
        SystemClock.setCurrentTimeMillis(l.getTime());
        shadowOf(manager).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesReachTheEngineInTheNativeOrderUntilReleased() {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        EventSink.startGeoLocation();
        // No bearing is set, so the bearing flag is false and its value is 0.0 in both calls.
        deliver(manager, fix(59.91, 10.75, 3.5f, 8f, 100000));
        deliver(manager, fix(59.92, 10.76, 4.5f, 6f, 105000));
        // Flags: altitude, speed, bearing, accuracy; then lat, lon, altitude, speed, bearing, accuracy.
        assertEquals(Arrays.asList(
                "EventSink.location(true, true, false, true, 59.91, 10.75, 120.0, 3.5, 0.0, 8.0)",
                "EventSink.location(true, true, false, true, 59.92, 10.76, 120.0, 4.5, 0.0, 6.0)"),
                Engine.callsTo("EventSink.location"));

        EventSink.releaseGeoLocation();
        deliver(manager, fix(59.93, 10.77, 1f, 5f, 110000));
        // Still two calls: the fix sent after the release was not passed on.
        assertEquals(2, Engine.callsTo("EventSink.location").size());
    }
}
