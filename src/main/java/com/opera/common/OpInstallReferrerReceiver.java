/*
 * Forwards each broadcast it receives to the analytics library's receiver and swallows any
 * Throwable, so a failure there never propagates out of onReceive.
 */
package com.opera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class OpInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Our receipt should be passed along to Google Analytics
            new AnalyticsReceiver().onReceive(context, intent);
        } catch (Throwable t) {
        }
    }
}
