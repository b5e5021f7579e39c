package com.opera.core.location;

import com.opera.stubs.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native side of EventSink (radio, Wi-Fi scan and location reports). */
@Implements(EventSink.class)
public class ShadowEventSink {
    @Implementation
    protected static void a(int networkType, String operatorName, int simMnc, int simMcc, long cellId,
            int areaCode, int networkMnc, int networkMcc, int signalStrength, int extra) {
        Engine.call("EventSink.radio", networkType, operatorName, simMnc, simMcc, cellId, areaCode,
                networkMnc, networkMcc, signalStrength, extra);
    }

    @Implementation
    protected static void a(String scan) {
        Engine.call("EventSink.wifi", scan);
    }

    @Implementation
    protected static void a(boolean hasAltitude, boolean hasSpeed, boolean hasBearing, boolean hasAccuracy,
            double latitude, double longitude, double altitude, float speed, float bearing, float accuracy) {
        Engine.call("EventSink.location", hasAltitude, hasSpeed, hasBearing, hasAccuracy, latitude, longitude,
                altitude, speed, bearing, accuracy);
    }
}
