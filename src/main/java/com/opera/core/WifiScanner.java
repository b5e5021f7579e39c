/*
 * Registers a ScanResultReceiver for scan-results broadcasts while active. The singleton is
 * created on the first startScanning and registers itself with ActivationRegistry. onActivate and
 * onDeactivate map to startScanning and stopScanning, and release stops and unregisters it.
 * requestScan starts a scan regardless of whether the receiver is registered.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.opera.common.AppContext;

/**
 * Receives Wi-Fi scan results while active. Scans are requested separately through requestScan.
 */
public final class WifiScanner extends ActivationRegistry {

    /**
     * Guards against registering a second receiver while one is active.
     */
    private static boolean registered = false;
    private static WifiScanner instance = null;
    private static IntentFilter scanFilter = null;
    private static BroadcastReceiver scanReceiver = null;

    private WifiScanner() {
        register(this);
    }

    @Override
    public final void onActivate() {
        startScanning();
    }

    @Override
    public final void onDeactivate() {
        stopScanning();
    }

    public static synchronized void startScanning() {
        if (!registered) {
            if (instance == null) {
                instance = new WifiScanner();
            }
            // A fresh filter and receiver are built on each start, so the null check below always
            // passes.
            scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            scanReceiver = new ScanResultReceiver();

            if (scanFilter != null) {
                // Needs a current activity; the receiver stays registered against that activity
                // until stopScanning.
                AppContext.getActivity().registerReceiver(scanReceiver, scanFilter);
                registered = true;
            }
        }
    }

    private static synchronized void stopScanning() {
        // Only the receiver that was registered is unregistered; clearing the fields lets the next
        // start build new ones.
        if (registered && scanFilter != null && scanReceiver != null) {
            AppContext.getActivity().unregisterReceiver(scanReceiver);
            scanFilter = null;
            scanReceiver = null;
            registered = false;
        }
    }

    public static synchronized void release() {
        stopScanning();
        if (instance != null) {
            unregister(instance);
            instance = null;
        }
    }

    /**
     * Results arrive through the receiver only while scanning is registered.
     */
    public static void requestScan() {
        WifiManager wifiMgr = (WifiManager) AppContext.getActivity().getSystemService(Context.WIFI_SERVICE);
        wifiMgr.startScan();
    }
}
