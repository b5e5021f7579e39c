/*
 * One object serves as both the ServiceConnection and the callback of a main-looper Handler, so
 * the service's replies are read on the main thread.
 */
package com.opera.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.opera.core.location.ErrorSink;

/**
 * Connection to the embedded player service. Once bound it sets VideoLauncher's binder and the
 * messenger the service replies to, then sends the request that started the launch. Each reply
 * (status in what, player id in arg1, a value such as the position in arg2) goes to the engine.
 */
final class PlayerTask implements ServiceConnection, Handler.Callback {

    final int player;
    final int position;
    final boolean isVideo;
    final String url;
    final String cookies;

    PlayerTask(int player, int position, boolean isVideo, String url, String cookies) {
        this.player = player;
        this.position = position;
        this.isVideo = isVideo;
        this.url = url;
        this.cookies = cookies;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Both fields are set before initEmbedded runs, so it finds them in VideoLauncher's static
        // state.
        VideoLauncher.serviceMessenger = new Messenger(new Handler(Looper.getMainLooper(), this));
        VideoLauncher.serviceBinder = binder;
        VideoLauncher.initEmbedded(isVideo, url, cookies, player, position);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The next request binds again.
        VideoLauncher.serviceBinder = null;
        VideoLauncher.connection = null;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // The order is arg1 (the player id), then the status code, then arg2, which holds the
        // position for 306 and 0 for a plain status.
        ErrorSink.a(msg.arg1, msg.what, msg.arg2);
        // Returning true marks the message as consumed by this callback.
        return true;
    }
}
