package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the old analytics library's install-referrer receiver, which no package registry
 * serves. It keeps the referrer of an INSTALL_REFERRER broadcast in the "analytics" preferences
 * under "referrer", where the analytics side reads it.
 */
public class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).commit();
        }
    }
}
