/*
 * On success the player is released and nothing is sent to the engine, unlike the failure path in
 * ErrorListener.
 */
package com.opera.core;

import android.media.MediaPlayer;

/**
 * Ends a playability check: once the checked source is prepared the player is no longer needed.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final int requestId;

    PreparedListener(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.release();
    }
}
