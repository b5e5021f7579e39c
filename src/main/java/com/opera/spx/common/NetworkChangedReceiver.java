/*
 * On each connectivity broadcast, checks for a connected active network. Only when there is one
 * does it send the app-wide networkAvailable broadcast and start PeriodNotificationService; losing
 * the connection triggers nothing.
 */
package com.opera.spx.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.spx.periodNotification.PeriodNotificationService;

/**
 * Connectivity receiver: when the network comes up it announces com.opera.spx.networkAvailable
 * (the ping retries on it) and starts the message poll.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    public static final String ACTION_NETWORK_AVAILABLE = "com.opera.spx.networkAvailable";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isNetworkAvailable(context)) {
            context.sendBroadcast(new Intent(ACTION_NETWORK_AVAILABLE));
            context.startService(new Intent(context, PeriodNotificationService.class));
        }
    }

    /**
     * A network must be connected, not merely present. Having no active network, which arrives as
     * null, also counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
