/*
 * Retries the startup ping each time the network-available broadcast registered in
 * OperaActivity.initStartupPing arrives. sendPingIfDue itself decides whether a new attempt may
 * start.
 */
package com.opera.spx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opera.spx.startupping.StartupPing;

final class NetworkEnableReceiver extends BroadcastReceiver {
	
	
    NetworkEnableReceiver(OperaActivity op) {
        activity = op;
    }
    
    @Override
    public final void onReceive(Context app, Intent intent) {
    	StartupPing.getInstance().sendPingIfDue();
    }
    
    private final OperaActivity activity;
}
