/*
 * A runnable that starts VideoPlayer with the url as the intent data and the other values as
 * extras.
 */
package com.opera.core;

import android.content.Intent;
import android.net.Uri;

import com.opera.common.AppContext;

/**
 * Opens the full-screen VideoPlayer for a URL with its cookies and start position. The player
 * type is echoed back in VideoPlayer's status broadcasts, which VideoStatusReceiver hands to the
 * engine.
 */
final class PostPlayTask implements Runnable {

    final String url;
    final int playerType;
    final String cookies;
    final int position;

    PostPlayTask(String url, int playerType, String cookies, int position) {
        this.url = url;
        this.playerType = playerType;
        this.cookies = cookies;
        this.position = position;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(AppContext.getActivity(), VideoPlayer.class);
        intent.setData(Uri.parse(url));
        // MediaControls.dismiss sends the same AndroidMediaPlayer key and VideoStatusReceiver
        // reads it back, so all three must agree.
        intent.putExtra("AndroidMediaPlayer", playerType);
        intent.putExtra("AndroidMPCookies", cookies);
        intent.putExtra("position", position);
        // The receiver is registered before the player starts, so no early status broadcast is
        // missed. register ignores repeat calls within one application.
        VideoStatusReceiver.register(AppContext.getActivity());
        AppContext.launchIntent(intent);
    }
}
