/*
 * Walks the owning player's map of PluginMediaPlayers under that map's lock on each call-state
 * change. In pausedByCall it records which players this handler itself paused, so only those are
 * resumed.
 */
package com.opera.core;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Pauses every playing player when a call rings or is answered, and on idle starts again every
 * player that the call paused.
 */
final class PhoneStateHandler extends PhoneStateListener {

    final EmbeddedMultimediaPlayer player;
    /**
     * Holds only players paused here; a player the user had paused was not playing when the call
     * began, so it is never added and stays paused afterwards.
     */
    private final HashSet<PluginMediaPlayer> pausedByCall = new HashSet<PluginMediaPlayer>();

    PhoneStateHandler(EmbeddedMultimediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCallStateChanged(int state, String number) {
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            synchronized (player.players) {
                Iterator<Entry<Integer, PluginMediaPlayer>> iter = player.players.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Integer, PluginMediaPlayer> entry = iter.next();
                    try {
                        // IllegalStateException from one player is ignored so the remaining
                        // players are still resumed.
                        if (pausedByCall.contains(entry.getValue())) {
                            entry.getValue().start();
                        }
                    } catch (IllegalStateException e) {
                    }
                }
                // Cleared after the walk, which also drops any paused player that left the map
                // during the call without restarting it.
                pausedByCall.clear();
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        // Ringing and off-hook share one path; on a ringing to off-hook change the already paused
        // players are not playing, so the set is unchanged.
        case TelephonyManager.CALL_STATE_RINGING:
            synchronized (player.players) {
                Iterator<Entry<Integer, PluginMediaPlayer>> iter = player.players.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Integer, PluginMediaPlayer> entry = iter.next();
                    try {
                        if (entry.getValue().isPlaying()) {
                            entry.getValue().pause();
                            pausedByCall.add(entry.getValue());
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            }
            break;
        default:
            break;
        }
    }
}
