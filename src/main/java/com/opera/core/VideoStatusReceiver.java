/*
 * Registers itself on the application context at run time and turns each status broadcast into one
 * report to the engine.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.opera.core.location.ErrorSink;

/**
 * Hands the full-screen VideoPlayer's status broadcasts (the player type it echoes and the
 * reason) to the engine. Registered once per application when a player is first opened.
 */
final class VideoStatusReceiver extends BroadcastReceiver {

    private static Context registeredIn;

    static void register(Context context) {
        Context app = context.getApplicationContext();
        // The comparison is by identity against the last application context, so repeat calls
        // within one process register only one receiver.
        if (registeredIn != app) {
            registeredIn = app;
            app.registerReceiver(new VideoStatusReceiver(),
                    new IntentFilter("com.opera.core.VideoPlayer.status"));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra becomes 0. The player type goes first, the reason second, and the third
        // value is always 0.
        ErrorSink.a(intent.getIntExtra("AndroidMediaPlayer", 0), intent.getIntExtra("reason", 0), 0);
    }
}
