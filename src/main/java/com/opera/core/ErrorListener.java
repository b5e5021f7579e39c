/*
 * Attached to a player that tests a source. On any error it reports 1001 with the value 1 for the
 * request, then releases the player.
 */
package com.opera.core;

import android.media.MediaPlayer;

import com.opera.core.location.ErrorSink;

/**
 * Reports a playability check that fails after preparing began to the engine, with the same code
 * 1001 that VideoLauncher.prepareAndPlay uses for an I/O failure.
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {

    final int requestId;

    ErrorListener(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        ErrorSink.a(requestId, 1001, 1);
        mp.release();
        // Returning true keeps MediaPlayer from also calling onCompletion.
        return true;
    }
}
