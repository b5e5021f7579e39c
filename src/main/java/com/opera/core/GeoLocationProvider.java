/*
 * Feeds GPS fixes to EventSink.a while updates are started. It uses one lazily created listener
 * instance, which also joins the ActivationRegistry so that global activate and deactivate calls
 * start and stop updates. All state is static, and the methods that change it are synchronized on
 * the class. destroy stops updates and drops the instance, so the next startUpdates builds and
 * registers a new one.
 */
package com.opera.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.opera.common.AppContext;
import com.opera.core.location.EventSink;

public final class GeoLocationProvider extends ActivationRegistry implements LocationListener {

    private static boolean started = false;
    private static GeoLocationProvider instance = null;
    private static LocationManager locationManager = null;

    private GeoLocationProvider() {
        register(this);
    }

    public final void onActivate() {
        startUpdates();
    }

    public final void onDeactivate() {
        stopUpdates();
    }

    public static synchronized void startUpdates() {
        // The started flag makes repeated calls, such as activateAll after an explicit start, do
        // nothing.
        if (started) {
            return;
        }
        if (instance == null) {
            instance = new GeoLocationProvider();
            locationManager = (LocationManager) AppContext.getContext().getSystemService(
                    Context.LOCATION_SERVICE);
        }
        if (locationManager != null && instance != null) {
            try {
                // Requests a GPS fix at most every 2000 ms with no minimum distance, delivered on
                // the main looper so the calling thread needs no looper. started is set only when
                // the request returns normally, so a failed request leaves the next call free to
                // try again.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        2000L, 0f, instance, Looper.getMainLooper());
                started = true;
            } catch (Exception e) {
            }
        }
    }

    private static synchronized void stopUpdates() {
        if (!started) {
            return;
        }
        if (locationManager != null && instance != null) {
            // started is cleared only when there was something to remove, keeping it in step with
            // the registered listener.
            locationManager.removeUpdates(instance);
            started = false;
        }
    }

    public static synchronized void destroy() {
        stopUpdates();

        if (instance != null) {
            unregister(instance);
            instance = null;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Passes the four presence flags first, then latitude, longitude and the four matching
        // values in the same order: altitude, speed, bearing, accuracy.
        EventSink.a(location.hasAltitude(), location.hasSpeed(), location.hasBearing(),
                location.hasAccuracy(), location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed(), location.getBearing(),
                location.getAccuracy());
    }

    @Override
    public final void onProviderDisabled(String provider) { }

    @Override
    public final void onProviderEnabled(String provider) { }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) { }

}
