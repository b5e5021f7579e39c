/*
 * A TimerTask that walks the service's player map under its lock and sends one POSITION reply for
 * each player that is prepared and playing.
 */
package com.opera.core;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TimerTask;

/**
 * Runs every second while embedded players exist and sends the position of each playing one.
 */
final class PositionTimerTask extends TimerTask {

    final EmbeddedMultimediaPlayer player;
    final EmbeddedMultimediaPlayer context;

    PositionTimerTask(EmbeddedMultimediaPlayer player, EmbeddedMultimediaPlayer context) {
        this.player = player;
        this.context = context;
    }

    @Override
    public final void run() {
        // Holding the map lock for the whole walk keeps other lock holders from changing the map
        // during the iteration.
        synchronized (player.players) {
            Iterator<Entry<Integer, PluginMediaPlayer>> iter = player.players.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<Integer, PluginMediaPlayer> entry = iter.next();
                try {
                    // isPrepared is checked first so that isPlaying is asked only of a prepared
                    // player. An IllegalStateException, as from a released player, skips only that
                    // entry.
                    if (entry.getValue().isPrepared() && entry.getValue().isPlaying()) {
                        // The map key is the player id sent in arg1, and the position in
                        // milliseconds goes in arg2.
                        player.sendStatus(EmbeddedMultimediaPlayer.POSITION, entry.getKey(),
                                entry.getValue().getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                }
            }
        }
    }
}
