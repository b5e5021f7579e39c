/*
 * The state is static and shared: setState records what the engine reports, and onReceive reads it
 * to turn a key into an action. The system creates a new receiver object for each broadcast, so
 * nothing can live in instance fields. enable and disable register this class as the media-button
 * receiver through the audio manager, while dismiss only sends a broadcast.
 */
package com.opera.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.opera.common.AppContext;
import com.opera.common.MediaButtonRegistrar;
import com.opera.core.location.AppBridge;

/**
 * The engine's media controls. While they are enabled this receiver (declared in the manifest)
 * gets the media buttons, and a press hands the engine the action it asks for with the position
 * the engine last set. dismiss ends the full-screen player of that type through the release
 * broadcast VideoPlayer listens for.
 */
public final class MediaControls extends BroadcastReceiver {

    /** The state the engine sets while its media plays: a play/pause press then pauses. */
    static final int PLAYING = 1;
    /**
     * Holds whatever the engine passed last, and only the value PLAYING changes how a play/pause
     * press is read.
     */
    static int state;
    /**
     * Sent unchanged with every action, so it is only as recent as the last setState call.
     */
    static int position;

    public static synchronized void enable() {
        // receiver() builds an equal ComponentName on each call, so disable names the same
        // component that enable registered.
        MediaButtonRegistrar.registerReceiver(audioManager(), receiver());
    }

    public static synchronized void disable() {
        MediaButtonRegistrar.unregisterReceiver(audioManager(), receiver());
    }

    public static synchronized void setState(int state, int position) {
        MediaControls.state = state;
        MediaControls.position = position;
    }

    public static synchronized void dismiss(int playerType) {
        Intent intent = new Intent("com.opera.core.VideoPlayer.release");
        intent.putExtra("AndroidMediaPlayer", playerType);
        AppContext.getActivity().sendBroadcast(intent);
    }

    private static AudioManager audioManager() {
        return (AudioManager) AppContext.getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    private static ComponentName receiver() {
        return new ComponentName(AppContext.getActivity(), MediaControls.class);
    }

    /** A media-button press: play and pause as the key asks, play/pause from the engine's state. */
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down is acted on, so one press, which sends both down and up, gives a
        // single action. An intent without a key event is ignored.
        if (key == null || key.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (key.getKeyCode()) {
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            action = "play";
            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            action = "pause";
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        case KeyEvent.KEYCODE_HEADSETHOOK:
            // A toggle key reads the state: PLAYING (1) gives pause, and any other state,
            // including the initial 0, gives play.
            action = state == PLAYING ? "pause" : "play";
            break;
        default:
            // Every other key, such as next or stop, does nothing.
            return;
        }
        // The state is not changed here, so it changes only when the engine calls setState again.
        AppBridge.a(action, position);
    }
}
