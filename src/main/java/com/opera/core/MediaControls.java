package com.opera.core;

import android.content.Intent;

import com.opera.common.AppContext;

import java.util.HashMap;

/**
 * The engine's media controls for its players: which players have them and the last state the
 * engine set. dismiss ends the full-screen player of that type through the release broadcast
 * VideoPlayer listens for.
 */
public final class MediaControls {

    static final HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();

    private MediaControls() {
    }

    public static synchronized void enable(int player) {
        states.put(player, 0);
    }

    public static synchronized void disable(int player) {
        states.remove(player);
    }

    /** Kept only while the player's controls are enabled. */
    public static synchronized void setState(int state, int player) {
        if (states.containsKey(player)) {
            states.put(player, state);
        }
    }

    public static synchronized void dismiss(int playerType) {
        states.remove(playerType);
        Intent intent = new Intent("com.opera.core.VideoPlayer.release");
        intent.putExtra("AndroidMediaPlayer", playerType);
        AppContext.getActivity().sendBroadcast(intent);
    }
}
