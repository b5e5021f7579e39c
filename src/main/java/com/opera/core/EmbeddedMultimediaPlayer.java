/*
 * onCreate builds the messenger whose handler reads requests, and stores the service in the static
 * instance so that the static create can reach the live player map. Layouts that arrive before
 * their player exists wait in pendingLayouts. The players map is read on PositionTimerTask's timer
 * thread, so every access locks the map itself. onDestroy stops and releases the players, cancels
 * the timer and clears instance, so layouts that arrive afterwards are only stored.
 */
package com.opera.core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

/**
 * Service that plays the page's embedded audio and video. Requests arrive as messages 201-206 on
 * a PlayerMessageHandler; status replies (301 before a create, 302 when the last player is gone,
 * 303 on completion, 304 when a create fails, 305 on a playback error) and positions go to the
 * messenger of the last create request. It is the listener of every player it creates.
 */
public class EmbeddedMultimediaPlayer extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

    /** Reply carrying a playing player's position in arg2. */
    static final int POSITION = 306;

    /** Layouts the engine gave for video players that are not attached yet, by player id. */
    static final HashMap<Integer, PluginLayout> pendingLayouts = new HashMap<Integer, PluginLayout>();
    /**
     * Set in onCreate and cleared in onDestroy. While it is null, create can only store the
     * layout.
     */
    static EmbeddedMultimediaPlayer instance;

    /**
     * Maps player id to player. Every access must hold this map's lock, because the timer iterates
     * it on its own thread.
     */
    final HashMap<Integer, PluginMediaPlayer> players = new HashMap<Integer, PluginMediaPlayer>();
    /**
     * While this is null, sendStatus drops every reply.
     */
    Messenger replyTo;
    /**
     * Runs PositionTimerTask, and is cancelled and cleared in onDestroy.
     */
    Timer timer;
    PhoneStateHandler phoneListener;
    /**
     * Wraps the PlayerMessageHandler, and its binder is what onBind hands to every client.
     */
    private Messenger messenger;

    /**
     * The engine's layout for a video player: attaches the plugin of a created player, or keeps
     * the layout until message 201 creates it.
     */
    public static void create(int player, int left, int top, int width, int height, int clip) {
        PluginLayout layout = new PluginLayout(left, top, width, height, clip);
        PluginMediaPlayer mp = null;
        // Only the lookup holds the map lock; attachPlugin runs after the lock is released.
        if (instance != null) {
            synchronized (instance.players) {
                mp = instance.players.get(player);
            }
        }
        if (mp != null) {
            mp.attachPlugin(layout);
        } else {
            // A later layout for the same id replaces one that is still waiting.
            pendingLayouts.put(player, layout);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new Messenger(new PlayerMessageHandler(this, this));
        // From here on, create attaches layouts directly to this service's players.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Stops and releases every player, but the map entries themselves stay.
        releaseAll();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        instance = null;
        super.onDestroy();
    }

    /** Returns null when the player can't be made. */
    final PluginMediaPlayer createPlayer(boolean isVideo, String url, String cookies, int player, int index) {
        try {
            // The service is passed as both listener and context. A RuntimeException from the
            // constructor becomes null.
            return new PluginMediaPlayer(this, this, isVideo, url, cookies, player, index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    final void releaseAll() {
        synchronized (players) {
            // Each player is stopped and released on its own. An IllegalStateException from one,
            // such as stop on a player that was never prepared, does not stop the rest.
            Iterator<PluginMediaPlayer> iter = players.values().iterator();
            while (iter.hasNext()) {
                PluginMediaPlayer mp = iter.next();
                try {
                    mp.stop();
                    mp.release();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    final void sendStatus(int status, int player) {
        sendStatus(status, player, 0);
    }

    /**
     * The status goes in what, the player in arg1 and the value in arg2, and
     * PlayerTask.handleMessage forwards them to the engine. A RemoteException from a client that
     * has gone away is dropped.
     */
    final void sendStatus(int status, int player, int value) {
        if (replyTo != null) {
            try {
                replyTo.send(Message.obtain(null, status, player, value));
            } catch (RemoteException e) {
            }
        }
    }

    /** Marks the player prepared, restores its saved position and plays it unless paused. */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The cast holds because this service is the listener only of players made in
        // createPlayer.
        PluginMediaPlayer p = (PluginMediaPlayer) mp;
        p.markPrepared();
        // restorePosition runs only now, after markPrepared, when the player can accept a seek.
        p.restorePosition();
        if (!p.isPaused()) {
            p.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendStatus(303, ((PluginMediaPlayer) mp).getPluginElement());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendStatus(305, ((PluginMediaPlayer) mp).getPluginElement());
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the engine gets only 305.
        return true;
    }

    /** The plugin keeps the geometry the engine gives; the video's own size changes nothing. */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /** Playback after a seek is resumed by the seek request itself (message 205). */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
}
