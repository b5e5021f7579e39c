/*
 * Provides static start and release pairs for wifi scanning, telephony listening and geolocation
 * updates, each forwarded to its helper with no state held here. The native declarations carry
 * cell, provider and position readings as plain parameters. startWifiScanning and startWifiScan
 * reach two different WifiScanner calls, startScanning and requestScan.
 */
package com.opera.core.location;

import com.opera.core.GeoLocationProvider;
import com.opera.core.TelephonyMonitor;
import com.opera.core.WifiScanner;

public class EventSink {
	public static void startWifiScanning() {
		WifiScanner.startScanning();
	}

	public static void releaseWifi() {
		WifiScanner.release();
	}

	public static void startWifiScan() {
		WifiScanner.requestScan();
	}

	public static void startTelephony() {
		TelephonyMonitor.startListening();
	}

	public static void releaseTelephony() {
		TelephonyMonitor.release();
	}

	public static void startGeoLocation() {
		GeoLocationProvider.startUpdates();
	}

	public static void releaseGeoLocation() {
		GeoLocationProvider.destroy();
	}

	public static native void a(int networkType, String operatorName, int simMnc, int simMcc, long cellId, int areaCode, int networkMnc, int networkMcc, int signalStrength, int extra);

	public static native void a(String provider);

	public static native void a(boolean hasAltitude, boolean hasSpeed, boolean hasBearing, boolean hasAccuracy, double latitude, double longitude, double altitude, float speed, float bearing, float accuracy);
}
