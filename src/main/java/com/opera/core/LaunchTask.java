/*
 * A runnable that binds EmbeddedMultimediaPlayer with the url as the intent data, creating the
 * service if it is not running.
 */
package com.opera.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.opera.common.AppContext;

/**
 * Binds the embedded player service through VideoLauncher's connection (a PlayerTask).
 */
final class LaunchTask implements Runnable {

    final String url;

    LaunchTask(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(AppContext.getActivity(), EmbeddedMultimediaPlayer.class);
        intent.setData(Uri.parse(url));
        // Reads VideoLauncher.connection when it runs, not when it is built, so that field must be
        // set before this runs.
        AppContext.getActivity().bindService(intent, VideoLauncher.connection, Context.BIND_AUTO_CREATE);
    }
}
